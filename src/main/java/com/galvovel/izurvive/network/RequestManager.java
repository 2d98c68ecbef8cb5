/*
 * Talks to the marker server through one shared asynchronous HTTP client, all as static methods.
 * Each call builds a path under the server base URL, runs it through toAsciiUrl, sends the request
 * and hands the outcome to a callback interface from its handler. URL-building errors are only
 * logged, and then no callback fires. Group names, passwords and marker names go through
 * encodeSecret before entering path segments, and "3.0" is sent as the client version in most
 * paths. The list of groups, group lookups and owned annotations all come from the shared Cache.
 */
package com.galvovel.izurvive.network;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.data.Cache;
import com.galvovel.izurvive.model.Annotation;
import com.galvovel.izurvive.model.AnnotationType;
import com.galvovel.izurvive.model.Group;
import com.galvovel.izurvive.model.MapVersion;
import com.galvovel.izurvive.model.SkinType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

import timber.log.Timber;

public class RequestManager {

    /**
     * Used only when the api.base.url system property is unset. It ends in a slash, which the path
     * builders rely on.
     */
    public static final String DEFAULT_SERVER_URL = "https://api.mapmarkers.example/";

    /**
     * One client is shared by every request. Its handlers call back asynchronously, after the
     * calling method has returned.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Loads the positions posted to one group and passes them to callback.onAnnotationsLoaded with
     * that same group. A failed request calls onLoadFailed instead.
     */
    public static void fetchAnnotations(final RequestManagerCallback callback, final Group group) {
        String path = String.format("position/%s/secret/%s/version/%s", encodeSecret(group.getName()),
                encodeSecret(group.getPassword()), "3.0");
        String url = buildApiUrl(path);
        try {
            String urlString = toAsciiUrl(url);
            client.get(urlString, (new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONArray response) {
                    // A top-level array reply is only logged, and no callback is made.
                    Timber.v("Received locations 0");
                }

                @Override
                public void onSuccess(JSONObject response) {
                    Timber.v("Received locations: %s", response.toString());
                    try {
                        JSONArray annotationsArray = response.getJSONArray("positions");
                        Set<Annotation> annotations = new HashSet<>();

                        for (int i = 0; i < annotationsArray.length(); i++) {
                            JSONObject json = annotationsArray.getJSONObject(i);
                            // Entries with a missing or empty "map" field are assigned to the
                            // "CSA" map.
                            String mapNota = null;
                            if (json.has("map")) {
                                mapNota = json.getString("map");
                            }

                            if (mapNota == null || mapNota.length() == 0) {
                                mapNota = "CSA";
                            }

                            Annotation annotation = new Annotation();
                            annotation.setName(json.getString("name"));
                            // This group is the cached group named by the entry, which can differ
                            // from the requested one. It goes out of scope after the loop, so the
                            // callback below receives the group that was requested.
                            Group group = Cache.getInstance().getGroupByName(json.getString("groupName"));
                            annotation.setGroup(group);
                            annotation.setType(AnnotationType.fromInt(json.getInt("type")));
                            annotation.setOwner(json.getString("owners"));
                            // Coordinates arrive as a [latitude, longitude] pair in degrees.
                            double latitude = json.getJSONArray("coordinates").getDouble(0);
                            double longitude = json.getJSONArray("coordinates").getDouble(1);
                            annotation.setCoordinate(new GeoPoint(latitude, longitude));
                            annotation.setMapNota(mapNota);
                            if (annotation.getMapNota() != null) {
                                // Without a skinType field, the skin type is not set here.
                                if (json.has("skinType")) {
                                    annotation.setSkinType(new SkinType(json.getInt("skinType")));
                                }

                                annotations.add(annotation);
                            }
                        }
                        callback.onAnnotationsLoaded(group, annotations);
                    } catch (JSONException e) {
                        // A single malformed entry drops the whole batch, and neither
                        // onAnnotationsLoaded nor onLoadFailed is called.
                        Timber.d(e, "Parsing json failed");
                    }
                }

                @Override
                public void onFailure(Throwable throwable, JSONArray errorResponse) {
                    Timber.d(throwable, "Reloading annotations failed");
                    callback.onLoadFailed();
                }

                @Override
                public void onFailure(Throwable throwable, JSONObject errorResponse) {
                    Timber.d(throwable, "Reloading annotations failed");
                    callback.onLoadFailed();
                }
            }));
        } catch (MalformedURLException e) {
            Timber.d(e, "Reloading annotations - malformed URI");
        } catch (URISyntaxException e) {
            Timber.d(e, "Reloading annotations - incorrect URI");
        }
    }

    /**
     * Sends one request per cached group, so the callback can fire once per group, in whatever
     * order the replies arrive.
     */
    public static void fetchAllAnnotations(final RequestManagerCallback callback) {
        for (Group group : Cache.getInstance().getGroups()) {
            fetchAnnotations(callback, group);
        }
    }

    /**
     * Publishes an annotation as a JSON POST to "position". The group name travels as plain text,
     * while the password goes through encodeSecret. The outcome is only logged, and the annotation
     * must have a skin type, group and coordinate or this throws.
     */
    public static void postAnnotation(final Context context, Annotation annotation) {
        try {
            JSONObject json = new JSONObject();
            json.put("name", annotation.getPublishingName());
            JSONArray coordinates = new JSONArray();
            // GeoPoint's E6 values (millionths of a degree) pass through the Annotation helper
            // before sending. The pair keeps the [latitude, longitude] order that fetchAnnotations
            // reads.
            coordinates.put(Annotation.microDegreesToDegrees(annotation.getCoordinate().getLatitudeE6()));
            coordinates.put(Annotation.microDegreesToDegrees(annotation.getCoordinate().getLongitudeE6()));
            json.put("coordinates", coordinates);
            json.put("type", AnnotationType.toInt(annotation.getType()));
            // owners is the current app user, not a field of the annotation.
            json.put("owners", App.getUsername());
            json.put("map", annotation.getMapNota());
            json.put("skinType", annotation.getSkinType().getId());

            String url = buildApiUrl("position");

            Timber.v("Send request for: %s", annotation.getGroup().getName());
            json.put("group", annotation.getGroup().getName());

            json.put("secret", encodeSecret(annotation.getGroup().getPassword()));
            // UTF-8 keeps non-ASCII names intact in the body. The UnsupportedEncodingException
            // caught below comes from this constructor.
            StringEntity entity = new StringEntity(json.toString(), "UTF-8");
            client.post(context, url, entity, "application/json",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            Timber.v("onStart");
                        }

                        @Override
                        public void onSuccess(String response) {
                            Timber.v("onSuccess");
                        }

                        @Override
                        public void onFailure(Throwable throwable, String response) {
                            Timber.d(throwable, "onFailure %s", response);
                        }

                        @Override
                        public void onFinish() {
                            Timber.v("onFinish");
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            Timber.e("Post annotation - encoding not supported");
        } catch (JSONException e) {
            Timber.e("Post annotation - incorrect json");
        }
    }

    /**
     * Removes one posted annotation with a DELETE whose path identifies it by group, password,
     * encoded publishing name and map. The server's answer is only logged.
     */
    public static void deleteAnnotation(final Context context, Annotation annotation) {
        // The map value goes into the path unencoded, unlike the other values.
        String path = String.format("position/%s/secret/%s/name/%s/map/%s/version/%s",
                encodeSecret(annotation.getGroup().getName()),
                encodeSecret(annotation.getGroup().getPassword()),
                encodeSecret(annotation.getPublishingName()),
                annotation.getMapNota(),
                "3.0"
        );

        Charset utf8charset = Charset.forName("UTF-8");
        utf8charset.encode(annotation.getPublishingName());

        String url = buildApiUrl(path);

        try {
            String urlString = toAsciiUrl(url);

            client.delete(context, urlString, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    Timber.v("onStart delete");
                }

                @Override
                public void onSuccess(String response) {
                    Timber.v("onSuccess delete");
                }

                @Override
                public void onFailure(Throwable throwable, String response) {
                    Timber.d(throwable, "onFailure delete %s", response);
                }

                @Override
                public void onFinish() {
                    Timber.v("onFinish delete");
                }
            });
        } catch (MalformedURLException e) {
            Timber.d(e, "Delete annotation - malformed URI");
        } catch (URISyntaxException e) {
            Timber.d(e, "Delete annotation - incorrect URI");
        }
    }

    public static void removeAnnotation(final Context context, Annotation annotation) {
        deleteAnnotation(context, annotation);
    }

    /**
     * Issues one delete per cached annotation that this user owns within the group. Other users'
     * markers in that group are left alone.
     */
    public static void deleteGroupAnnotations(final Context context, Group group) {
        for (Annotation annotation : Cache.getInstance().getAnnotations()) {
            if (annotation.isOwner() && annotation.getGroup().equals(group)) {
                deleteAnnotation(context, annotation);
            }
        }
    }

    /**
     * Creates a group with a POST that has no body, to the same path validateGroup reads. Only the
     * HTTP method tells the two requests apart.
     */
    public static void createGroup(final Group group, final RequestManagerGroupCallback callback) {
        String path = String.format("group/%s/secret/%s/version/%s",
                encodeSecret(group.getName()),
                encodeSecret(group.getPassword()),
                "3.0");
        String url = buildApiUrl(path);

        try {
            String urlString = toAsciiUrl(url);
            client.post(urlString,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            Timber.v("onStart createGroup");
                        }

                        @Override
                        public void onSuccess(String s) {
                            Timber.v("onSuccess createGroup");
                            callback.onGroupCreated(group);
                        }

                        @Override
                        public void onFailure(Throwable throwable, String s) {
                            Timber.d(throwable, "onFailure createGroup %s", s);
                            // Status 400 is reported as a conflict. Status 500, any other status,
                            // and errors with no HTTP status all count as a plain creation
                            // failure.
                            if (throwable instanceof HttpResponseException) {
                                int statusCode = ((HttpResponseException) throwable).getStatusCode();
                                switch (statusCode) {
                                    case 400:
                                        callback.onGroupConflict(group);
                                        break;
                                    case 500:
                                        // Fall through
                                    default:
                                        callback.onGroupCreationFailed(group);
                                }
                            } else {
                                callback.onGroupCreationFailed(group);
                            }
                        }

                        @Override
                        public void onFinish() {
                            Timber.v("onFinish createGroup");
                        }
                    }
            );
        } catch (MalformedURLException e) {
            Timber.d(e, "Create group - malformed URI");
        } catch (URISyntaxException e) {
            Timber.d(e, "Create group - incorrect URI");
        }
    }

    /**
     * Checks the group name and password with a GET; success calls onGroupValid.
     */
    public static void validateGroup(final Group group, final RequestManagerGroupCallback callback) {
        String path = String.format("group/%s/secret/%s/version/%s",
                encodeSecret(group.getName()),
                encodeSecret(group.getPassword()),
                "3.0");
        String url = buildApiUrl(path);

        try {
            String urlString = toAsciiUrl(url);
            client.get(urlString,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            Timber.v("onStart validiateGroup");
                        }

                        @Override
                        public void onSuccess(String s) {
                            Timber.v("onSuccess validiateGroup");
                            callback.onGroupValid(group);
                        }

                        @Override
                        public void onFailure(Throwable throwable, String s) {
                            Timber.d(throwable, "onFailure validiateGroup %s", s);

                            // 404 maps to onGroupNotFound and 403 to onGroupForbidden. Every other
                            // status, and errors with no HTTP status, become
                            // onGroupValidationFailed.
                            if (throwable instanceof HttpResponseException) {
                                int statusCode = ((HttpResponseException) throwable).getStatusCode();
                                switch (statusCode) {
                                    case 404:
                                        callback.onGroupNotFound(group);
                                        break;
                                    case 403:
                                        callback.onGroupForbidden(group);
                                        break;
                                    case 500:
                                        // Fall through
                                    default:
                                        callback.onGroupValidationFailed(group);
                                }
                            } else {
                                callback.onGroupValidationFailed(group);
                            }
                        }

                        @Override
                        public void onFinish() {
                            Timber.v("onFinish validiateGroup");
                        }
                    });
        } catch (MalformedURLException e) {
            Timber.d(e, "Validate group - malformed URI");
        } catch (URISyntaxException e) {
            Timber.d(e, "Validate group - incorrect URI");
        }
    }

    /**
     * Asks the server for its minimum client version and calls onVersionTooLow only when "3.0" is
     * below it. Failures, array replies and malformed replies are just logged.
     */
    public static void validateAppVersion(final RequestManagerCallback callback) {
        String path = String.format("version/required");
        String url = buildApiUrl(path);
        try {
            String urlString = toAsciiUrl(url);
            client.get(urlString,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONArray response) {
                            // do nothing
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            // The client version is the same "3.0" literal sent in the request
                            // paths.
                            double appVersion = Double.valueOf("3.0");
                            double requiredVersion;

                            try {
                                requiredVersion = response.getDouble("version");
                            } catch (JSONException e) {
                                Timber.d(e, "Validate version - version incorrect JSON");
                                return;
                            }

                            // The comparison is numeric. For example, a required version of 3.1
                            // gives 3.0 < 3.1 and triggers onVersionTooLow, while 3.0 or 2.5
                            // passes.
                            if (appVersion >= requiredVersion) {
                                Timber.d("App version is fine. App: %s Required: %s", appVersion, requiredVersion);
                            } else {
                                Timber.e("App version is too low. App: %s Required: %s", appVersion, requiredVersion);
                                callback.onVersionTooLow();
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable, JSONArray errorResponse) {
                            Timber.d(throwable, "Validating app version failed");
                        }

                        @Override
                        public void onFailure(Throwable throwable,
                                                 JSONObject errorResponse) {
                            Timber.d(throwable, "Validating app version failed");
                        }
                    });
        } catch (MalformedURLException e) {
            Timber.d(e, "Validate version - malformed URI");
        } catch (URISyntaxException e) {
            Timber.d(e, "Validate version - incorrect URI");
        }
    }

    /**
     * Fetches the static maps/current.json from the same host and hands the parsed list to the
     * listener. Failures are only logged, and then the listener is not called.
     */
    public static void fetchMapVersions(final RequestManagerMapVersionsListener listener) {
        String path = String.format("maps/current.json");
        String url = buildStaticUrl(path);

        try {
            String urlString = toAsciiUrl(url);
            client.get(urlString,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONArray response) {
                            // do nothing
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            Gson gson = new Gson();
                            try {
                                JSONArray mapVersionsArray = response.getJSONArray("maps");
                                // Gson maps each element of the "maps" array onto MapVersion by
                                // field name. The anonymous TypeToken carries the generic list
                                // type, which a plain class literal cannot express.
                                List<MapVersion> mapVersions = gson.fromJson(mapVersionsArray.toString(), new TypeToken<List<MapVersion>>() {
                                }.getType());
                                listener.onMapVersionsLoaded(mapVersions);
                            } catch (JSONException e) {
                                Timber.d(e, "Requesting map-versions - incorrect json");
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable, JSONArray errorResponse) {
                            Timber.d(throwable, "Requesting map-hashes - failure");
                        }

                        @Override
                        public void onFailure(Throwable throwable,
                                                 JSONObject errorResponse) {
                            Timber.d(throwable, "Requesting map-hashes - failure");
                        }
                    });
        } catch (MalformedURLException e) {
            Timber.d(e, "Requesting map-hashes - malformed URI");
        } catch (URISyntaxException e) {
            Timber.d(e, "Requesting map-hashes - incorrect URI");
        }
    }

    /**
     * The base URL must end with a slash, because the paths here are appended without one.
     */
    private static String buildApiUrl(String apiPath) {
        return getServerUrl() + apiPath;
    }

    /**
     * Static files share the API's base URL.
     */
    private static String buildStaticUrl(String staticPath) {
        return getServerUrl() + staticPath;
    }

    /**
     * The server's base URL: the setting api.base.url (a system property), else the coded host.
     */
    public static String getServerUrl() {
        return System.getProperty("api.base.url", DEFAULT_SERVER_URL);
    }

    /**
     * Splits the URL into parts and rebuilds it with the multi-argument URI constructor, which
     * quotes characters not allowed in each part. toASCIIString then percent-encodes non-ASCII
     * characters as UTF-8, so a path containing "ü" carries "%C3%BC". Throws if the string is not
     * a valid URL, for example one with an unknown protocol.
     */
    private static String toAsciiUrl(String url) throws MalformedURLException, URISyntaxException {
        URL umlaut = new URL(url);
        URI uri = new URI(umlaut.getProtocol(), umlaut.getUserInfo(), umlaut.getHost(), umlaut.getPort(), umlaut.getPath(), umlaut.getQuery(), umlaut.getRef());
        return uri.toASCIIString();
    }

    /**
     * Base64-encodes the string's bytes in the platform default charset, without line breaks. It
     * then percent-escapes the two Base64 characters that are special in paths, so "ab+c/d=="
     * becomes "ab%2Bc%2Fd==". Padding "=" is left as is, and a null string throws.
     */
    private static String encodeSecret(String secret) {
        return Base64.encodeToString(secret.getBytes(), Base64.NO_WRAP).replace("/", "%2F").replace("+", "%2B");
    }
}
