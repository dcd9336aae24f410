// Stand-in for the host network library's Call: one request, run by execute().
package com.bytedance.retrofit2;

import game.base.Response;

import java.io.IOException;

public interface Call<T> {
    Response<T> execute() throws IOException;
}
