/*
 * Implements the HTTP side of the client for three services: a policy API, a cloud notes and
 * account API, and a file store that holds buckets of notes. Subclasses supply the base URLs, the
 * cache directory and the optional X-MTag header value through abstract methods, which each
 * request reads. JSON calls go through doGet and doPost, which parse the reply into a JSONNavi
 * that each endpoint wraps in its own result class. File traffic uses a separate multipart upload
 * and a streamed download. A 403 becomes an OakleafException in each low-level request method, but
 * the bucket and sign-in helpers catch every exception, that one included, and return null, false
 * or an error status.
 */
package au.com.ds.oakleaf.rest;

import au.com.ds.oakleaf.OakleafException;
import au.com.ds.oakleaf.rest.cloud.events.AccountInfo;
import au.com.ds.oakleaf.rest.cloud.events.GetActionsResult;
import au.com.ds.oakleaf.rest.cloud.events.PostActionsParams;
import au.com.ds.oakleaf.rest.cloud.events.PostActionsResult;
import au.com.ds.oakleaf.rest.policy.events.CheckUpdateParams;
import au.com.ds.oakleaf.rest.policy.events.CheckUpdateResult;
import au.com.ds.oakleaf.rest.policy.events.GetPolicyParams;
import au.com.ds.oakleaf.rest.policy.events.GetPolicyResult;
import au.com.ds.oakleaf.rest.policy.events.RequestTrialParams;
import au.com.ds.oakleaf.rest.policy.events.RequestTrialResult;
import au.com.ds.oakleaf.rest.policy.events.VerifyPurchaseParams;
import au.com.ds.oakleaf.rest.policy.events.VerifyPurchaseResult;

import net.minidev.json.JSONNavi;

import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;
import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommonHttpClient implements HttpClient {

    private static final Logger LOG = LoggerFactory.getLogger(CommonHttpClient.class);

    //
    // policy API
    //

    public GetPolicyResult policyGetCurrent(GetPolicyParams params) {

        // Each policy call posts its params' JSON with no auth token to a sub-path of policyUrl()
        // and hands the parsed reply to the matching result class.
        JSONNavi result = doPost(policyUrl() + "/current", params.toJson(), null);
        return new GetPolicyResult(result);
    }

    public CheckUpdateResult policyCheckUpdate(CheckUpdateParams params) {

        JSONNavi result = doPost(policyUrl() + "/check", params.toJson(), null);
        return new CheckUpdateResult(result);
    }

    public RequestTrialResult policyRequestTrial(RequestTrialParams params) {

        JSONNavi result = doPost(policyUrl() + "/trial", params.toJson(), null);
        return new RequestTrialResult(result);
    }

    public VerifyPurchaseResult policyVerifyPurchase(VerifyPurchaseParams params) {

        JSONNavi result = doPost(policyUrl() + "/purchase", params.toJson(), null);
        return new VerifyPurchaseResult(result);
    }


    //
    // v2 API
    //

    @Override
    public GetActionsResult cloudGetActions(Date after, String token, int limit) {

        // A limit of zero or less leaves the parameter out, while a limit of 50 gives "&limit=50".
        // The after date is sent as epoch milliseconds, so it must not be null.
        String limitStr = limit > 0 ? "&limit="+limit : "";
        JSONNavi result = doGet(cloudBaseUrl() + "note/v2/actions?after=" + after.getTime() + limitStr, token);

        return new GetActionsResult(result);
    }

    @Override
    public PostActionsResult cloudPostActions(PostActionsParams params, String token) {

        // Posts the actions with the caller's token and wraps the parsed reply.
        JSONNavi result = doPost(cloudBaseUrl() + "note/v2/actions", params.toJson(), token);

        return new PostActionsResult(result);
    }

    //
    // v1 API
    //

    public AccountInfo cloudGetAccountInfo(String token) {

        // The parsed reply is discarded and an AccountInfo with no data is returned, but a 403 or
        // a transport failure still escapes as an exception.
        doGet(cloudBaseUrl() + "account/v1/info", token);
        return new AccountInfo();
    }

    public String cloudBulkGet(String token) {
        String bucketId = null;
        try {
            JSONNavi res = doGet(cloudBaseUrl() + "note/v1/bulk-android", token);
            // Returns the bucket id only when the reply's code is "OK". A null reply, any other
            // code or any exception, a 403 included, yields null.
            if (res != null && "OK".equals(res.get("code"))) {
                bucketId = res.get("bucket").toString();
            }
        } catch (Exception e) {
            LOG.error("Error getting bulk notes", e);
        }
        return bucketId;
    }

    public boolean cloudBulkPost(String bucketId, String verifParam, String token) {
        try {
            // The body always carries the bucket id, and the verification entry is added only when
            // verifParam is non-empty.
            JSONNavi body = JSONNavi.newInstance();
            body.set("bucket", bucketId);
            if (!Strings.isNullOrEmpty(verifParam)) {
                // Builds sysParams as a one-element array whose entry pairs the fixed name with a
                // value that is itself JSON text, version 1 plus the given data, stored as a
                // string.
                body.at("sysParams").array().at(0)
                    .set("name", "SECURITY_VERIFICATION_PARAM")
                    .set("value", "{\"version\":1, \"data\": \"" + verifParam + "\"}");
            }
            JSONNavi res = doPost(cloudBaseUrl() + "note/v1/bulk-android",
                                           body, token);
            // A code other than "OK" gives false, and so does any exception caught below,
            // including the one a null reply would cause here.
            return "OK".equals(res.get("code"));

        } catch (Exception e) {
            LOG.error("Error creating new bucket", e);
        }
        return false;
    }

    public String cloudCreateBucket(String token) {
        String bucketId = null;
        try {
            // A null params makes doPost send an empty body with Content-Length 0.
            JSONNavi res = doPost(cloudBaseUrl() + "account/v1/bucket", null, token);
            if ("OK".equals(res.get("code"))) {
                bucketId = res.get("bucketId").toString();
            }
        } catch (Exception e) {
            LOG.error("Error creating new bucket", e);
        }
        return bucketId;

    }

    public BucketStatus cloudBulkGetCheckStatus(String bucketId) {
        // Each failure path returns this (true, 0) value unchanged. Only an "OK" info reply clears
        // the error flag.
        BucketStatus result = new BucketStatus(true, 0);

        // check bucket size
        JSONNavi res;
        try {

            // Bucket info is fetched from the file store without an auth token.
            res = doGet(filexUrl() + bucketId + "/info", null);
            if (res != null && "OK".equals(res.get("code"))) {
                result.setError(false);
                // at("size") moves the navigator onto the size field, so asInt reads that field. A
                // missing size leaves the size as it was.
                if (!res.at("size").hasFailure()) {
                    result.setSize(res.asInt());
                }
            } else {
                return result;
            }
        } catch (Exception e) {
            LOG.error("Error checking bucket status", e);
            return result;
        }

        // check scan status
        try {

            // root() moves the navigator back to the top before metadata.status is read. The scan
            // counts as done only when the status equals "all-done".
            result.setScanDone("all-done".equals(res.root().at("metadata").get("status")));
        } catch (Exception e) {
            // scan status is left unset
        }
        return result;
    }

    public void cloudDownloadBucket(String bucketId, TransferListener listener) {
        // Downloads from the file store path named by bucketId, and cloudDownloadFile saves it as
        // bucket.zip in cacheDir().
        cloudDownloadFile(filexUrl() + bucketId, listener);
    }

    /**
     * Uploads file to bucket storage
     */
    public boolean cloudUploadToBucket(String bucketId, String tmpFileName, Map<String,String> addParams) {

        // The file is sent as form part "file1" under its own name, after one form part for each
        // entry of addParams.
        File f = new File(tmpFileName);
        HttpURLConnection urlConnection = null;
        try {

            // This boundary must match the one sent in the Content-Type header and must not occur
            // inside any part's content.
            final String boundary = "--------------------------654344730878337110262076";
            URL uploadURL = new URL(filexUrl() + bucketId);

            urlConnection = (HttpURLConnection) uploadURL.openConnection();
            // The 10-second timeouts are set only for HTTPS connections, and plain HTTP keeps the
            // connection defaults. The other requests follow the same rule.
            if (urlConnection instanceof HttpsURLConnection) {
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
            }

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            if (memabilityTag() != null) {
                urlConnection.setRequestProperty("X-MTag", memabilityTag());
            }
            urlConnection.setUseCaches(false);

            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Connection", "close");

            urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            // Open an output stream to the connection (the request body stream)
            // this is a stream sent to the server
            OutputStream output = urlConnection.getOutputStream();

            // Multipart form data section one
            if (addParams != null && addParams.size() > 0) {
                for (Map.Entry<String, String> param : addParams.entrySet()) {
                    // Each extra field is its own part: a delimiter line, a disposition header, a
                    // blank line, the value and a CRLF. Strings become bytes in the platform
                    // default charset.
                    output.write(("--" + boundary + "\r\n" +
                                  "Content-Disposition: form-data; name=\"" +
                                  param.getKey() + "\"\r\n" +
                                  "\r\n" +
                                  param.getValue() + "\r\n").getBytes());
                }
            }
            // This delimiter opens the file part, and its line break is written with that part's
            // header below.
            output.write(("--" + boundary).getBytes());


            // Multipart form data section two
            output.write(("\r\n" +
                          "Content-Disposition: form-data; name=\"file1\"; filename=\"" +
                          f.getName() + "\"\r\n" +
                          "\r\n").getBytes());

            Files.copy(f, output);
            // The closing delimiter ends with "--", which marks the last part.
            output.write(("\r\n--" + boundary + "--\r\n").getBytes());

            // Close the output stream
            output.flush();
            output.close();

            int responseCode = urlConnection.getResponseCode();
            if (responseCode != 200) {
                ByteStreams.copy(urlConnection.getErrorStream(), System.err);
            }
            // Only a 403 is turned into an exception here. Other non-200 bodies are just copied to
            // standard error.
            if (responseCode == 403) {
                throw new OakleafException();
            }

            return true;
        } catch (Exception e) {
            LOG.warn("Error uploading file", e);
            // The catch also receives the OakleafException thrown above and throws a new one in
            // its place. Every other exception is wrapped in a RuntimeException.
            if (e instanceof OakleafException) {
                throw new OakleafException();
            } else {
                throw new RuntimeException(e);
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    public void cloudDownloadFile(String url, TransferListener listener) {
        HttpURLConnection urlConnection = null;
        // success controls the finally block, so the listener gets onDone(false) on any failure
        // and onDone(true) only after the file is fully written.
        boolean success = false;
        try {
            URL downloadURL = new URL(url);

            urlConnection = (HttpURLConnection) downloadURL.openConnection();
            if (urlConnection instanceof HttpsURLConnection) {
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
            }

            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("GET");
            if (memabilityTag() != null) {
                urlConnection.setRequestProperty("X-MTag", memabilityTag());
            }
            urlConnection.setUseCaches(false);

            int responseCode = urlConnection.getResponseCode();
            if (responseCode != 200) {
                ByteStreams.copy(urlConnection.getErrorStream(), System.err);
            }
            if (responseCode == 403) {
                throw new OakleafException();
            }

            // The body overwrites bucket.zip in cacheDir(), and both streams close before success
            // is set.
            try (InputStream input = new BufferedInputStream(urlConnection.getInputStream(), 8192);
                 OutputStream output = new FileOutputStream(new File(cacheDir(), "bucket.zip"))) {

                byte[] data = new byte[1024];
                int total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // onProgress receives the running byte total, not the chunk size: chunks of
                    // 1024 and then 500 bytes report 1024 and then 1524.
                    listener.onProgress(total);
                    output.write(data, 0, count);
                }

                output.flush();
            }

            success = true;

        } catch (Exception e) {
            LOG.warn("Error downloading file", e);
            if (e instanceof OakleafException) {
                throw new OakleafException();
            } else {
                throw new RuntimeException(e);
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (!success) {
                listener.onDone(false);
            }
        }
        // This is reached only when no exception was thrown, because the catch always rethrows.
        listener.onDone(true);
    }

    public AccountInfo cloudSignIn(String googleToken) {
        AccountInfo result = null;

        // using token
        try {
            // Posts {"token": googleToken} without an auth header. root() returns the navigator to
            // the object so that the whole object is sent.
            JSONNavi res = doPost(cloudBaseUrl() + "auth/signin",
                                           JSONNavi.newInstanceObject().set("token", googleToken).root(),
                                           null);
            // Any code other than "OK", or any exception, leaves the result null.
            if ("OK".equals(res.get("code"))) {
                result = new AccountInfo(res);
            }
        } catch (Exception e) {
            LOG.error("Error sigining in to account", e);
        }
        return result;
    }

    /**
     * Performs GET request to URL as JSON and parses response into a JSONNavi
     * @param urlString URL to get,
     * @param token value sent in the X-Auth-Token header, may be null
     * @return service response wrapped into a JSONNavi
     */
    protected JSONNavi doGet(String urlString, String token) {

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);

            urlConnection = (HttpURLConnection) url.openConnection();

            if (urlConnection instanceof HttpsURLConnection) {
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
            }

            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept", "application/json");
            if (memabilityTag() != null) {
                urlConnection.setRequestProperty("X-MTag", memabilityTag());
            }
            // A null token leaves the header out.
            if (token != null) {
                urlConnection.setRequestProperty("X-Auth-Token", token);
            }
            urlConnection.setUseCaches(false);

            int responseCode = urlConnection.getResponseCode();
            if (responseCode != 200) {
                // The error body goes to standard error. For a status of 400 or above other than
                // 403, getInputStream below then throws, and the call ends in a RuntimeException.
                ByteStreams.copy(urlConnection.getErrorStream(), System.err);
            }
            if (responseCode == 403) {
                throw new OakleafException();
            }

            InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream());
            // Reads the whole reply into a string in the platform default charset, then parses it.
            return new JSONNavi<>(CharStreams.toString(isr));

        } catch (OakleafException e) {
            // Rethrown as is, so the generic catch below does not wrap it in a RuntimeException.
            throw e;
        } catch (Exception e) {
            LOG.warn("Error running GET method", e);
            throw new RuntimeException(e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Sends a JSONNavi to urlString and parses response into a JSONNavi
     *
     * @param urlString URL to doPost to,
     * @param params request params, may be null
     * @param token value sent in the X-Auth-Token header, may be null
     * @return service result wrapped as a JSONNavi
     */
    protected JSONNavi doPost(String urlString, JSONNavi params, String token) {

        HttpURLConnection urlConnection = null;

        try {
            // The JSON text becomes the body, and its byte count sets Content-Length below.
            String urlParameters = (params == null) ? "" : params.toString();
            byte[] postData = urlParameters.getBytes();

            URL url = new URL(urlString);

            urlConnection = (HttpURLConnection) url.openConnection();
            if (urlConnection instanceof HttpsURLConnection) {
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
            }
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");

            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setRequestProperty("Content-Length", String.valueOf(postData.length));
            if (memabilityTag() != null) {
                urlConnection.setRequestProperty("X-MTag", memabilityTag());
            }
            if (token != null) {
                urlConnection.setRequestProperty("X-Auth-Token", token);
            }
            urlConnection.setUseCaches(false);

            // Send the post
            OutputStream output = urlConnection.getOutputStream();
            // The body has to be written and closed before getResponseCode, which finishes the
            // request and reads the status.
            output.write(postData);
            output.flush();
            output.close();


            int responseCode = urlConnection.getResponseCode();
            if (responseCode != 200) {
                // Collects the error body and, if it is readable, the normal body into one buffer,
                // so a single warning logs whatever came back. A failed read keeps what was
                // already collected.
                ByteArrayOutputStream err = new ByteArrayOutputStream();
                try {
                    ByteStreams.copy(urlConnection.getErrorStream(), err);
                    ByteStreams.copy(urlConnection.getInputStream(), err);
                } catch (Exception ee) {
                    // whatever was read so far is still logged below
                } finally {
                    LOG.warn("Connection error: {}", err.toString());
                }
            }
            if (responseCode == 403) {
                throw new OakleafException();
            }

            // For a status of 400 or above other than 403, this read throws, and the call ends in
            // a RuntimeException.
            InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream());

            return new JSONNavi<>(CharStreams.toString(isr));

        } catch (OakleafException e) {
            // Kept unwrapped here too, so callers can tell a 403 from other failures.
            throw e;
        } catch (Exception e) {
            LOG.warn("Error running POST method", e);
            throw new RuntimeException(e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Value sent in the X-MTag header, or null
     */
    protected abstract String memabilityTag();

    /**
     * URL to policy api
     */
    protected abstract String policyUrl();

    /**
     * Base url for cloud api
     */
    protected abstract String cloudBaseUrl();

    /**
     * Base url for bucket file storage
     */
    protected abstract String filexUrl();

    /**
     * Local storage location
     */
    protected abstract String cacheDir();

    /**
     * Initializes client
     */
    protected void init() {}
}
