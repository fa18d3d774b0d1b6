/*
 * Posts database connection settings, plus either a query or a report request, as form fields to a
 * server URL with OkHttp, and returns the response body as text. Both methods read the same five
 * keys from the config map and append a "when" parameter holding the current milliseconds, so each
 * request URL is different. execute blocks the calling thread until the response arrives, and the
 * last body is also kept in data.
 */
package com.jalrenex.billingmobile;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;

public class WebService {

    public OkHttpClient client = new OkHttpClient();
    public String data;

    /**
     * dtype and dsql are sent as DBType and DBSql alongside the connection fields.
     */
    public String Execute(String durl, HashMap<String, String> config, String dtype, String dsql ) throws IOException {
        String hostname = config.get("DBhostname");
        String dbname =  config.get("DBname");
        String dbusername = config.get("DBusername");
        String dbpassword = config.get("DBpassword");
        String dblicense = config.get("DBlicenseno");

        RequestBody fbody = new FormEncodingBuilder()
                .add("DBhostname", hostname)
                .add("DBname", dbname)
                .add("DBusername", dbusername)
                .add("DBpassword", dbpassword)
                .add("DBlicenseno", dblicense)
                .add("DBType", dtype)
                .add("DBSql", dsql)
                .build();

        Request request = new Request.Builder()
                .url(durl + "?when=" + System.currentTimeMillis())
                .post(fbody)
                .build();

        Response response = client.newCall(request).execute();

        // The body is read in full whatever the HTTP status; network failures surface as
        // IOException to the caller.
        data = response.body().string();

        return data;
    }

    /**
     * Unlike Execute, the report name is appended to the URL path, and the document number and
     * report number are sent in place of the type and SQL.
     */
    public String Report(String durl, HashMap<String, String> config, String dbreportname, String dbdocno, String dbreportno) throws IOException {
        String hostname = config.get("DBhostname");
        String dbname =  config.get("DBname");
        String dbusername = config.get("DBusername");
        String dbpassword = config.get("DBpassword");
        String dblicense = config.get("DBlicenseno");

        RequestBody fbody = new FormEncodingBuilder()
                .add("DBhostname", hostname)
                .add("DBname", dbname)
                .add("DBusername", dbusername)
                .add("DBpassword", dbpassword)
                .add("DBlicenseno", dblicense)
                .add("DBDocno", dbdocno)
                .add("DBReportNo", dbreportno)
                .build();

        Request request = new Request.Builder()
                .url( durl + dbreportname + "?when=" + System.currentTimeMillis() )
                .post(fbody)
                .build();

        Response response = client.newCall(request).execute();

        data = response.body().string();

        return data;
    }
}
