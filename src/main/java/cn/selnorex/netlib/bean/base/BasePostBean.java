package cn.selnorex.netlib.bean.base;

/**
 * Every request's base. The access token goes in a header (RequestManager), so this class holds
 * no field: Gson refuses a field name that a subclass declares again.
 */
public class BasePostBean {
}
