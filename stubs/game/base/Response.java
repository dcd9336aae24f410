// Stand-in for the host network library's Response: the HTTP status, the converted body on a 2xx
// answer (null otherwise) and the error body on any other answer.
package game.base;

public class Response<T> {
    private final int code;
    private final T body;
    private final ResponseBody errorBody;

    public Response(int code, T body, ResponseBody errorBody) {
        this.code = code;
        this.body = body;
        this.errorBody = errorBody;
    }

    public int code() {
        return code;
    }

    public T body() {
        return body;
    }

    public ResponseBody errorBody() {
        return errorBody;
    }
}
