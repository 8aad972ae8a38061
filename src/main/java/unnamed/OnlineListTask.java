/*
 * Fetches the online sticker list in the background, then refreshes the manager on the UI thread
 * if the fetch succeeded. doInBackground sends a GET with optional appid and deviceid parameters.
 * It saves the raw reply as online.json in the storage folder only when the reply's succ field is
 * the Integer 1, and returns whether that happened. On true, onPostExecute makes the manager
 * reparse that file and posts kOnlinePackageUpdated.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import com.norromex.show.sdk.StickerConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

class OnlineListTask extends AsyncTask<Void, String, Boolean> {
    final StickerManager manager;
    private final Activity activity;

    OnlineListTask(StickerManager manager, Activity activity)
    {
        super();
        this.manager = manager;
        this.activity = activity;
    }

    protected Boolean requestList(Void Params[]) {
        List list = new ArrayList();

        // Each parameter is added only when it is known, so a missing app or device id simply
        // drops out of the query.
        if (StickerConfig.appID != null)
        {
            list.add(new BasicNameValuePair("appid", StickerConfig.appID));
        }

        String deviceId = EventTracker.getDeviceId(this.activity);
        if (deviceId != null)
        {
            list.add(new BasicNameValuePair("deviceid", deviceId));
        }

        HttpClient client;
        String jsonPath;
        client = new DefaultHttpClient();

        // URLEncodedUtils joins the pairs as name=value separated by &, escaped as UTF-8.
        String url = "http://sdk.provider.example/api/content/list?" + URLEncodedUtils.format(list, "utf-8");
        HttpGet get = new HttpGet(url);
        String localDir;
        try
        {
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            localDir = StickerManager.getStorageDir();
            jsonPath = localDir + "online.json";
            if (entity != null)
            {
                String resultContent = new String(EntityUtils.toString(entity));
                Object jsonResult = JsonHelper.parseMap(resultContent);
                if (jsonResult != null && jsonResult instanceof Map)
                {
                    Map result = (Map)jsonResult;
                    // Only a succ that parses to an Integer equal to 1 counts. Any other reply
                    // leaves the old online.json in place and the method returns false.
                    if (result.containsKey("succ") && (result.get("succ") instanceof Integer) && ((Integer) result.get("succ")) == 1)
                    {
                        // The whole reply text is cached because loadOnlinePackages rereads and
                        // parses this file.
                        FileHelper.writeFile(jsonPath, resultContent);
                        return true;
                    }
                }
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Network, parse and write errors are printed and reported as false, so no refresh
        // follows.
        return false;
    }

    protected void handleResult(Boolean result) {
        // On false, nothing happens and the online list loaded earlier stays.
        if (result)
        {
            this.manager.loadOnlinePackages();
            EventBus.getInstance().post("kOnlinePackageUpdated", null);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        return requestList(params);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        handleResult(result);
    }
}
