/*
 * Keeps a cluster of HTTP service addresses for one remote interface and hands them out
 * round-robin. Spring calls afterPropertiesSet, which builds the address list from the configured
 * base URL and the component's "remote" config entry, then starts a daemon health thread. Every
 * three seconds that thread probes each host:port with a Telnet connect, moving unreachable
 * addresses from serviceUrls to failserviceUrls and moving recovered ones back. getServiceUrl
 * reads serviceUrls while the thread changes it, and destroy interrupts the thread.
 */
package cn.com.do1.common.framebase.spring.cluster;

import cn.com.do1.common.framebase.dqdp.IConfigMgr;
import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.string.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.net.telnet.TelnetClient;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.remoting.RemoteConnectFailureException;
import org.springframework.remoting.support.RemoteAccessor;

public class DqdpUrlBasedRemoteAccessor extends RemoteAccessor implements InitializingBean, DisposableBean {
    private static Logger logger = Logger.getLogger(DqdpUrlBasedRemoteAccessor.class);
    /**
     * Round-robin counter, static and so shared by every instance of this accessor, not kept per
     * interface.
     */
    static int i = 0;
    private static Pattern urlPattern = Pattern.compile("^http://((.*?)(:(\\d+))?)?/.*");
    /**
     * For "cn.com.do1.component.order.IOrderService", group 1 is "order", the key used to look up
     * the remote addresses.
     */
    private static Pattern compoenentPattern = Pattern.compile("^cn\\.com\\.do1\\.component\\.(.*?)\\.");
    /**
     * One Telnet client shared by all instances, so probes are serialized on it.
     */
    static TelnetClient client = new TelnetClient();
    private IConfigMgr cfgMgr;
    //服务地址基础串
    private String serviceUrl;

    /**
     * 集群地址
     */
    private List<String> serviceUrls = new ArrayList<String>();

    /**
     * 故障地址
     */
    private List<String> failserviceUrls = new ArrayList<String>();

    private RemoteHealthThread healthThread;

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    @Resource(name = "cfgMgrBean")
    public void setCfgMgr(IConfigMgr cfgMgr) {
        this.cfgMgr = cfgMgr;
    }

    public void setServiceUrls(List<String> serviceUrls) {
        this.serviceUrls = serviceUrls;
    }

    /**
     * 轮询取下一个集群地址
     *
     * @return 服务地址
     */
    public String getServiceUrl() {
        // Fails fast when the health thread has moved every address to the failed list.
        if (serviceUrls.isEmpty()) {
            logger.error(getServiceInterface().getName() + "所有的分布式接口已不可达！");
            throw new RemoteConnectFailureException(getServiceInterface().getName() + "所有的分布式接口已不可达！", null);
        }
        int next;
        synchronized (DqdpUrlBasedRemoteAccessor.class) {
            // The mask keeps the counter non-negative: at Integer.MAX_VALUE, adding 1 overflows to
            // MIN_VALUE, and the mask turns that into 0.
            i = (i + 1) & Integer.MAX_VALUE;
            next = i;
        }
        // With 3 addresses and next = 4, this returns index 1. The size can shrink between calls,
        // so the modulo is taken on each call.
        return serviceUrls.get(next % serviceUrls.size());
    }

    /**
     * 取当前集群地址
     *
     * @param isConnection
     * @return 服务地址
     */
    public String getServiceUrl(boolean isConnection) {
        if (serviceUrls.isEmpty()) {
            throw new RemoteConnectFailureException(getServiceInterface().getName() + "所有的分布式接口已不可达！", null);
        }
        // Returns the address at the current counter without advancing it.
        return serviceUrls.get(i % serviceUrls.size());
    }

    /**
     * 初始化集群
     */
    public void afterPropertiesSet() {
        // The base URL must be set before loading, since each cluster address is made from it.
        if (AssertUtil.isEmpty(serviceUrl)) {
            throw new IllegalArgumentException("客户端组件未能找到相应的服务端配置！");
        }
        loadUrls();
        healthThread = new RemoteHealthThread();
        healthThread.setDaemon(true);
        healthThread.start();
    }

    public void destroy() {
        if (healthThread != null) {
            healthThread.interrupt();
        }
    }

    /**
     * 加载分布式集群信息
     */
    private void loadUrls() {
        // Addresses injected through setServiceUrls take precedence, and then no config lookup
        // happens.
        if (serviceUrls.isEmpty()) {
            Matcher matcher = compoenentPattern.matcher(getServiceInterface().getName());
            if (matcher.find()) {
                // The config value is split on commas, and blank entries are skipped.
                for (Object url : StringUtil.Arry2Coll(cfgMgr.getString("remote", matcher.group(1), "").split(","))) {
                    if (!AssertUtil.isEmpty(url)) {
                        serviceUrls.add(serviceUrl.replace("@{remote}", url.toString()));
                    }
                }
            } else {
                logger.error(getServiceInterface().getName() + "不符合组件规范，无法应用分布式访问！");
            }
        }
    }

    /**
     * @param sourceList    测试的source接口地址清单
     * @param targetList    目标接口地址清单
     * @param moveReachable true 时移动可达的地址，false 时移动不可达的地址
     */
    private void testURL(List<String> sourceList, List<String> targetList, boolean moveReachable) {
        Matcher urlMatcher;
        Iterator<String> urlIterator = sourceList.iterator();
        String url;
        String host;
        int parseInt;
        while (urlIterator.hasNext()) {
            url = urlIterator.next();
            urlMatcher = urlPattern.matcher(url);

            if (urlMatcher.find()) {
                host = urlMatcher.group(2);
                // Falls back to port 80 when the URL has no explicit port.
                if (urlMatcher.groupCount() > 3 && urlMatcher.group(4) != null) {
                    parseInt = Integer.parseInt(urlMatcher.group(4));
                } else {
                    parseInt = 80;
                }
                try {
                    // Connect then disconnect only tests reachability. The lock stops two probes
                    // from using the shared client at once.
                    synchronized (client) {
                        client.connect(host, parseInt);
                        client.disconnect();
                    }
                    // Removal goes through the iterator, so the source list can be changed while
                    // it is walked.
                    if (moveReachable) {
                        urlIterator.remove();
                        targetList.add(url);
                    }
                } catch (IOException e) {
                    logger.debug("接口" + host + ":" + parseInt + "不可到达");
                    // An unreachable address leaves the source list only when this pass is
                    // collecting failures.
                    if (!moveReachable) {
                        urlIterator.remove();
                        //失败，就移动到目标清单里面去
                        targetList.add(url);
                    }
                }
            }
        }
    }

    /**
     * 远程接口探测
     */
    class RemoteHealthThread extends Thread {
        @Override
        public void run() {
            // The connect timeout is in milliseconds, so each probe gives up quickly.
            client.setConnectTimeout(10);
            while (true) {
                // If both lists are empty, the addresses are loaded again so the cluster can come
                // back.
                if (failserviceUrls.isEmpty() && serviceUrls.isEmpty()) {
                    loadUrls();
                }
                try {
                    // Recovered addresses are restored first, and then the live list is checked,
                    // so an address is probed at most once per round.
                    testURL(failserviceUrls, serviceUrls, true);
                    testURL(serviceUrls, failserviceUrls, false);
                } catch (Exception e) {
                    logger.error("分布式接口健康轮询故障！", e);
                }
                try {
                    // The interrupt sent by destroy usually arrives here and ends the thread.
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }
}
