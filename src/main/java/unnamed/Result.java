/*
 * Outcome of one request. code starts at 0, and RequestExecutor sets it to -1 on an exception or
 * -2 for a status of 400 or above. httpStatus defaults to 200, and data holds the parsed value.
 */
package unnamed;

public class Result<T> {
    public int code = 0;
    public int httpStatus = 200;
    public Throwable error;
    public T data;

    public Result(int code) {
        this.code = code;
    }

    public Result(int code, int httpStatus, Throwable error) {
        this.code = code;
        this.httpStatus = httpStatus;
        this.error = error;
    }

    public Result(T data) {
        this.data = data;
    }

    public Result(int code, int httpStatus) {
        this(code, httpStatus, null);
    }

    @Override
    public String toString() {
        return "";
    }
}
