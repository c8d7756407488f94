/*
 * Stand-in for the upload library's multipart request, which no registry serves: a multipart/form-data
 * POST through Volley, off the main thread, the observer told on it. The lifecycle owner is not watched.
 */
package net.gotev.uploadservice.protocols.multipart;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import net.gotev.uploadservice.observer.request.RequestObserverDelegate;

public class MultipartUploadRequest {
    private static RequestQueue queue;
    private final String serverUrl;
    private final String boundary = UUID.randomUUID().toString();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public MultipartUploadRequest(Context context, String serverUrl) {
        this.serverUrl = serverUrl;
    }

    private void addPart(String disposition, byte[] content) {
        body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.writeBytes(content);
        body.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns nothing, while the library's addParameter returns the request for chaining.
     */
    public void addParameter(String name, String value) {
        addPart("name=\"" + name + "\"", value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes no Content-Type line into the file part, unlike the library, which adds one.
     */
    public void addFileToUpload(String filePath, String parameterName) {
        File file = new File(filePath);

        try {
            addPart("name=\"" + parameterName + "\"; filename=\"" + file.getName() + "\"", Files.readAllBytes(file.toPath()));

        } catch (IOException ioException) {
            throw new UncheckedIOException(ioException);
        }
    }

    /**
     * Returns nothing, while the library's subscribe returns a RequestObserver.
     */
    public void subscribe(Context context, LifecycleOwner lifecycleOwner, RequestObserverDelegate delegate) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }

        body.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        queue.add(new StringRequest(StringRequest.Method.POST, serverUrl, reply -> delegate.onSuccess(context, reply),
                error -> delegate.onError(context, error)) {
            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() {
                return body.toByteArray();
            }
        });
    }
}
