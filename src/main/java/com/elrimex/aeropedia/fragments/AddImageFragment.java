/*
 * Choose asks for an image through ACTION_GET_CONTENT. onActivityResult then reads the session
 * token from the "sessionInfo" preferences and starts AsyncAddImage with four strings: URL, token,
 * company id from the arguments and the content URI. It dismisses the dialog straight away. The
 * task holds only the application context, so it can read the image, post it and show the status
 * message after the dialog has gone.
 */
package com.elrimex.aeropedia.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.elrimex.aeropedia.R;
import com.elrimex.aeropedia.utils.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Dialog for adding a photo to an operator. The chosen image is uploaded in the background and
 * the dialog closes; the outcome is shown as a message.
 */
public class AddImageFragment extends DialogFragment {
    /**
     * Checked in onActivityResult so only the result of this image pick starts an upload.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 1;

    public static AddImageFragment newInstance(int aeropediaCompanyId) {
        AddImageFragment addImageFragment = new AddImageFragment();
        Bundle arguments = new Bundle();
        // The company id goes in the arguments Bundle so it survives recreation of the fragment;
        // onActivityResult reads it back under the same key.
        arguments.putInt("aeropediaCompanyId", aeropediaCompanyId);
        addImageFragment.setArguments(arguments);

        return addImageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Button buttonChoose = view.findViewById(R.id.buttonChoose);
        buttonChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
            }
        });

        Button buttonCancel = view.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must pass; a cancelled pick or a result with no URI starts no upload and
        // leaves the dialog open.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // Falls back to "" when no token is stored; the server's answer then decides which
            // message is shown.
            String token = getContext().getSharedPreferences("sessionInfo", Context.MODE_PRIVATE).getString("token", "");
            AsyncAddImage asyncAddImage = new AsyncAddImage();
            // The application context is handed over because the dialog is dismissed right after
            // execute, while the task still needs a context to open the URI and show the message.
            asyncAddImage.context = getContext().getApplicationContext();
            // The parameters are all Strings, so the company id is turned into text here and
            // parsed back in doInBackground; their order must match params[0] to params[3].
            asyncAddImage.execute(
                    getString(R.string.BASE_URL) + "/api/aeropedia/companyimages",
                    token,
                    Integer.toString(getArguments().getInt("aeropediaCompanyId")),
                    data.getData().toString()
            );
            dismiss();
        }
    }

    /**
     * Reads the image, posts {"aeropediaCompanyId": n, "image": base64} and reports the body's
     * status. Params must be, in order: URL, bearer token, company id, image content URI.
     */
    public static class AsyncAddImage extends AsyncTask<String, Void, Integer> {
        /**
         * Set by the caller before execute; doInBackground uses it to reach the ContentResolver.
         */
        Context context;

        @Override
        public Integer doInBackground(String... params) {
            String image;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                InputStream imageStream = contentResolver.openInputStream(Uri.parse(params[3]));
                ByteArrayOutputStream imageBytes = new ByteArrayOutputStream();
                // Copies the stream in 8 KB chunks until read returns -1, writing only the count
                // bytes actually read each pass.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = imageStream.read(buffer)) != -1) {
                    imageBytes.write(buffer, 0, count);
                }
                imageStream.close();
                // NO_WRAP keeps the Base64 text on one line, so it can be put into the JSON string
                // without line breaks.
                image = Base64.encodeToString(imageBytes.toByteArray(), Base64.NO_WRAP);
            } catch (IOException e) {
                Log.e("I/O Exception", String.valueOf(e.getMessage()));
                // 0 stands for "no status" and goes to showStatusMessage like any other status.
                return 0;
            }
            // Built by concatenation; Base64 has no quotes or backslashes, so it needs no JSON
            // escaping. A company id of "42" gives {"aeropediaCompanyId": 42, "image": "..."},
            // with the id as a number.
            String postParameters = "{\"aeropediaCompanyId\": " + Integer.parseInt(params[2]) + ", \"image\": \"" + image + "\"}";
            return HttpUtils.postJson(params[0], params[1], postParameters);
        }

        @Override
        protected void onPostExecute(Integer status) {
            HttpUtils.showStatusMessage(context, status, "Thank you!  Your photo has been uploaded.");
        }
    }
}
