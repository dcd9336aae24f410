// Stand-in for the host network library's ResponseBody: the stream of an answer's body.
package game.base;

import java.io.InputStream;

public class ResponseBody {
    private final InputStream in;

    public ResponseBody(InputStream in) {
        this.in = in;
    }

    public InputStream in() {
        return in;
    }
}
