package request;

/** A RequestBuilder (the URL of a request that is written to the backend). */
public class NetWriter extends RequestBuilder {
}
