package cn.com.do1.component.demo;

/** Test remote interface of the component "demo" (DqdpUrlBasedRemoteAccessor reads the component name from the package). */
public interface IDemoService {
	String hello(String name);
}
