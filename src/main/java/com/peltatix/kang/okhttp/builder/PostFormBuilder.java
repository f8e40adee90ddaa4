/*
 * Builds a form POST: besides the common fields it collects file parts with addFile, and build
 * passes both to PostFormRequest.
 */
package com.peltatix.kang.okhttp.builder;

import com.peltatix.kang.okhttp.request.PostFormRequest;
import com.peltatix.kang.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> implements HasParamsable {
    /**
     * File parts in the order they were added; duplicate keys are kept.
     */
    private final List<FileInput> files = new ArrayList<>();

    @Override
    public RequestCall build() {
        return new PostFormRequest(url, tag, params, headers, files, id).build();
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    /**
     * One file part: the form field key, the file name sent and the local file.
     */
    public static class FileInput {
        public final String key;
        public final String filename;
        public final File file;

        public FileInput(String name, String filename, File file) {
            this.key = name;
            this.filename = filename;
            this.file = file;
        }
    }
}
