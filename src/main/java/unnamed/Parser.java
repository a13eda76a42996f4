package unnamed;

public interface Parser<T> {

    void setRequest(Request request);

    Result<T> parseResponse(Response response);

}
