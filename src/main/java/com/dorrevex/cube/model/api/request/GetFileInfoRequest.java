/*
 * Parses one DCIM listing page into a FileInfoResponse with a pull parser, sending the session
 * cookie as the other camera requests do. Each file start tag opens a new FileInfo, which the
 * following name, format and mode tags fill in. The amount is stored on the page itself.
 */
package com.dorrevex.cube.model.api.request;

import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dorrevex.cube.model.pojo.FileInfo;
import com.dorrevex.cube.model.pojo.FileInfoResponse;
import com.dorrevex.cube.model.pojo.GroupInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.Map;

/**
 * Reads one page of the camera's DCIM listing:
 * <pre>
 * &lt;DCIM&gt;
 *   &lt;file&gt;&lt;name&gt;/DCIM/100MEDIA/M0001.MOV&lt;/name&gt;&lt;format&gt;mov&lt;/format&gt;&lt;mode&gt;VIDEO&lt;/mode&gt;&lt;/file&gt;
 *   &lt;amount&gt;1&lt;/amount&gt;
 * &lt;/DCIM&gt;
 * </pre>
 * name is the file's path on the camera, mode the CameraMode tag it was shot in, amount the number
 * of files in this page.
 */
public class GetFileInfoRequest extends Request<FileInfoResponse> {
    private final Response.Listener<FileInfoResponse> listener;

    public GetFileInfoRequest(int method, String url, Response.Listener<FileInfoResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<FileInfoResponse> parseNetworkResponse(NetworkResponse response) {
        FileInfoResponse listing = new FileInfoResponse();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(GetSettingRequest.body(response)));
            // Stays null until the first file tag, so any name, format or mode tag before it is
            // ignored.
            FileInfo file = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                // The entry joins the list at its start tag, so a file with no name tag still
                // appears, with a null url and name.
                if (tag.equals("file")) {
                    file = new FileInfo();
                    file.setGroup(new GroupInfo());
                    listing.getFileList().add(file);
                } else if (tag.equals("amount")) {
                    listing.setAmount(parser.nextText().trim());
                } else if (file != null && tag.equals("name")) {
                    file.setUrl(parser.nextText().trim());
                    // Takes the part after the last slash: /DCIM/100MEDIA/M0001.MOV gives
                    // M0001.MOV. A path with no slash is kept whole, since lastIndexOf returns -1
                    // and the substring starts at 0.
                    file.setName(file.getUrl().substring(file.getUrl().lastIndexOf('/') + 1));
                } else if (file != null && tag.equals("format")) {
                    file.setFormat(parser.nextText().trim());
                } else if (file != null && tag.equals("mode")) {
                    file.getGroup().setMode(parser.nextText().trim());
                }
            }
        } catch (Exception e) {
            // Any failure discards the partial list, and Volley hands the ParseError to the error
            // listener instead.
            return Response.error(new ParseError(e));
        }
        return Response.success(listing, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(FileInfoResponse response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        return SetCommandRequest.sessionHeaders();
    }
}
