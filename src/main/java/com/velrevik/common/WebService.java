/*
 * Sends HTTP requests through Volley and reports each outcome to a ServiceResponseListener. Each
 * request method shows a progress layout, queues a request with a 60-second initial timeout on one
 * shared RequestQueue, and on response or error hides a progress layout and calls GetJsonResponse,
 * GetJsonArrayResponse or ErrorResponse. The listener is the Context or, in the Fragment
 * overloads, the Fragment, cast only when a result arrives, so it must implement the interface.
 * The static strings hold base URLs and request names; DownloadFile separately copies a URL's body
 * into a file on the calling thread.
 */
package com.velrevik.common;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velrevik.visitlog.ForgotPasswordActivity;
import com.velrevik.visitlog.HomeActivity;
import com.velrevik.visitlog.LoginActivity;
import com.velrevik.visitlog.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebService {

    /**
     * url is read from the system property webservice.url, with the service's address as the
     * default. mainUrl and preBookUrl are built from url once, at class load. Reassigning url
     * later does not change them.
     */
    public static String url = System.getProperty("webservice.url", "https://cloud.service.example/");
    public static String mainUrl = url + "Cloud/";
    public static String preBookUrl = url + "api/v1/Prebook/";
    /**
     * Unlike mainUrl and preBookUrl, VisitOccasion holds only a relative path, with no base URL in
     * front of it.
     */
    public static String VisitOccasion = "api/v1/VisitOccasion/";

    public static String Login = "Login";
    public static String ForgetPassword = "ForgetPassword";
    public static String ChangePassword = "ChangePassword";
    public static String SearchPrebookListsMobileByUserGuid = "SearchPrebookListsMobileByUserGuid";
    public static String SearchPrebookListsMobile = "SearchPrebookListsMobile";
    public static String GetPrebook = "GetPrebook";
    public static String GetEmergencyList = "GetEmergencyList";
    public static String GetEmergencyDetailByID = "GetEmergencyDetailByID";
    public static String SignOutVisitor = "SignOutVisitor";
    public static String GetParkingList = "GetParkingList";
    public static String GetLocationList = "GetLocationList";
    public static String SavePrebook = "SavePrebook";
    public static String GetEmergencyListFile = "GetEmergencyListFile";
    public static String GetParkingListFile = "GetParkingListFile";
    public static String UpdateEmergencyStatus = "UpdateEmerrgencyStatus";
    public static String PrebookDelete = "Delete";


    /**
     * Initial socket timeout in milliseconds for every request's DefaultRetryPolicy; it is read
     * each time a request is built, so a new value affects only requests created afterwards.
     */
    static int maxTime = 60000;

    /**
     * Shared by every callback: each one assigns the listener it is about to call, so the field
     * holds whichever listener was assigned last.
     */
    private static ServiceResponseListener objServiceResponseListener;

    /**
     * One queue, with its dispatcher threads, for every request made here, started by the first.
     */
    private static RequestQueue objRequestQueue;

    /**
     * Creates the queue on the first call, using that call's Context; later calls return the same
     * queue and do not use their Context.
     */
    private static RequestQueue GetRequestQueue(Context context) {
        if (objRequestQueue == null) {
            objRequestQueue = Volley.newRequestQueue(context);
        }
        return objRequestQueue;
    }

    /**
     * Issues a GET whose body reaches the Context's GetJsonResponse as text. The method returns
     * once the request is queued, and results arrive later on Volley's delivery thread, the main
     * thread by default.
     */
    public static void GetJsonStringServiceData(Context context, String url) {

        try {

            // Only the first non-null progressLayout in this order is shown: if both
            // LoginActivity's and HomeActivity's are set, only LoginActivity's becomes visible.
            if (LoginActivity.progressLayout != null) {
                LoginActivity.progressLayout.setVisibility(View.VISIBLE);
            } else if (ForgotPasswordActivity.progressLayout != null) {
                ForgotPasswordActivity.progressLayout.setVisibility(View.VISIBLE);
            } else if (MainActivity.progressLayout != null) {
                MainActivity.progressLayout.setVisibility(View.VISIBLE);
            }else if (HomeActivity.progressLayout != null) {
                HomeActivity.progressLayout.setVisibility(View.VISIBLE);
            }

            // Every call adds to the one shared RequestQueue.
            RequestQueue requestQueue = GetRequestQueue(context);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The null checks run again when the response arrives, so the layout hidden is
                    // the first one non-null at that moment, which need not be the one shown
                    // earlier.
                    if (LoginActivity.progressLayout != null) {
                        LoginActivity.progressLayout.setVisibility(View.GONE);
                    } else if (ForgotPasswordActivity.progressLayout != null) {
                        ForgotPasswordActivity.progressLayout.setVisibility(View.GONE);
                    } else if (MainActivity.progressLayout != null) {
                        MainActivity.progressLayout.setVisibility(View.GONE);
                    }else if (HomeActivity.progressLayout != null) {
                        HomeActivity.progressLayout.setVisibility(View.GONE);
                    }

                    // The cast runs at delivery, outside the surrounding try, so a Context that
                    // does not implement ServiceResponseListener throws ClassCastException here
                    // instead of reaching the catch below.
                    objServiceResponseListener = (ServiceResponseListener) context;
                    objServiceResponseListener.GetJsonResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (LoginActivity.progressLayout != null) {
                        LoginActivity.progressLayout.setVisibility(View.GONE);
                    } else if (ForgotPasswordActivity.progressLayout != null) {
                        ForgotPasswordActivity.progressLayout.setVisibility(View.GONE);
                    } else if (MainActivity.progressLayout != null) {
                        MainActivity.progressLayout.setVisibility(View.GONE);
                    }else if (HomeActivity.progressLayout != null) {
                        HomeActivity.progressLayout.setVisibility(View.GONE);
                    }

                    objServiceResponseListener = (ServiceResponseListener) context;
                    // VolleyError messages can be null, so ErrorResponse must accept a null
                    // string.
                    objServiceResponseListener.ErrorResponse(error.getMessage());
                }
            });

            // With Volley's defaults of one retry and a backoff multiplier of 1, a first attempt
            // that times out after 60 000 ms is retried once with a 120 000 ms timeout.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(maxTime, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(stringRequest);
        } catch (Exception e) {
            if (LoginActivity.progressLayout != null) {
                LoginActivity.progressLayout.setVisibility(View.GONE);
            } else if (ForgotPasswordActivity.progressLayout != null) {
                ForgotPasswordActivity.progressLayout.setVisibility(View.GONE);
            } else if (MainActivity.progressLayout != null) {
                MainActivity.progressLayout.setVisibility(View.GONE);
            }else if (HomeActivity.progressLayout != null) {
                HomeActivity.progressLayout.setVisibility(View.GONE);
            }

            objServiceResponseListener = (ServiceResponseListener) context;
            objServiceResponseListener.ErrorResponse(e.getMessage());
        }
    }


    /**
     * POSTs a JSON body, and the reply object reaches the Context's GetJsonResponse in its string
     * form.
     */
    public static void PostJsonStringServiceData(Context context, String url, JSONObject jsonObject) {
        try {
            if (LoginActivity.progressLayout != null) {
                LoginActivity.progressLayout.setVisibility(View.VISIBLE);
            } else if (ForgotPasswordActivity.progressLayout != null) {
                ForgotPasswordActivity.progressLayout.setVisibility(View.VISIBLE);
            } else if (MainActivity.progressLayout != null) {
                MainActivity.progressLayout.setVisibility(View.VISIBLE);
            }else if (HomeActivity.progressLayout != null) {
                HomeActivity.progressLayout.setVisibility(View.VISIBLE);
            }

            RequestQueue requestQueue = GetRequestQueue(context);

            // The body is serialised and parsed again into a new JSONObject. A null jsonObject
            // becomes the text "null", which does not parse as an object, so the JSONException
            // lands in the catch and is reported through ErrorResponse.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(jsonObject + ""), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (LoginActivity.progressLayout != null) {
                        LoginActivity.progressLayout.setVisibility(View.GONE);
                    } else if (ForgotPasswordActivity.progressLayout != null) {
                        ForgotPasswordActivity.progressLayout.setVisibility(View.GONE);
                    } else if (MainActivity.progressLayout != null) {
                        MainActivity.progressLayout.setVisibility(View.GONE);
                    }else if (HomeActivity.progressLayout != null) {
                        HomeActivity.progressLayout.setVisibility(View.GONE);
                    }

                    objServiceResponseListener = (ServiceResponseListener) context;
                    // Appending "" turns the reply into its JSON text, so string GETs and object
                    // POSTs both deliver through GetJsonResponse as strings.
                    objServiceResponseListener.GetJsonResponse(response + "");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (LoginActivity.progressLayout != null) {
                        LoginActivity.progressLayout.setVisibility(View.GONE);
                    } else if (ForgotPasswordActivity.progressLayout != null) {
                        ForgotPasswordActivity.progressLayout.setVisibility(View.GONE);
                    } else if (MainActivity.progressLayout != null) {
                        MainActivity.progressLayout.setVisibility(View.GONE);
                    }else if (HomeActivity.progressLayout != null) {
                        HomeActivity.progressLayout.setVisibility(View.GONE);
                    }

                    objServiceResponseListener = (ServiceResponseListener) context;
                    objServiceResponseListener.ErrorResponse(error.getMessage());
                }
            });

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(maxTime, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            if (LoginActivity.progressLayout != null) {
                LoginActivity.progressLayout.setVisibility(View.GONE);
            } else if (ForgotPasswordActivity.progressLayout != null) {
                ForgotPasswordActivity.progressLayout.setVisibility(View.GONE);
            } else if (MainActivity.progressLayout != null) {
                MainActivity.progressLayout.setVisibility(View.GONE);
            }else if (HomeActivity.progressLayout != null) {
                HomeActivity.progressLayout.setVisibility(View.GONE);
            }

            objServiceResponseListener = (ServiceResponseListener) context;
            objServiceResponseListener.ErrorResponse(e.getMessage());

        }
    }

    /**
     * Same POST as the three-argument overload, but success and error responses go to the
     * Fragment, which must implement ServiceResponseListener; the Context serves the queue and the
     * catch below.
     */
    public static void PostJsonStringServiceData(Context context, String url, Fragment objContext, JSONObject jsonObject) {
        try {
            if (LoginActivity.progressLayout != null) {
                LoginActivity.progressLayout.setVisibility(View.VISIBLE);
            } else if (ForgotPasswordActivity.progressLayout != null) {
                ForgotPasswordActivity.progressLayout.setVisibility(View.VISIBLE);
            } else if (MainActivity.progressLayout != null) {
                MainActivity.progressLayout.setVisibility(View.VISIBLE);
            }else if (HomeActivity.progressLayout != null) {
                HomeActivity.progressLayout.setVisibility(View.VISIBLE);
            }

            RequestQueue requestQueue = GetRequestQueue(context);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(jsonObject + ""), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (LoginActivity.progressLayout != null) {
                        LoginActivity.progressLayout.setVisibility(View.GONE);
                    } else if (ForgotPasswordActivity.progressLayout != null) {
                        ForgotPasswordActivity.progressLayout.setVisibility(View.GONE);
                    } else if (MainActivity.progressLayout != null) {
                        MainActivity.progressLayout.setVisibility(View.GONE);
                    }else if (HomeActivity.progressLayout != null) {
                        HomeActivity.progressLayout.setVisibility(View.GONE);
                    }

                    // The Fragment is cast when the reply arrives, so a Fragment without the
                    // interface throws here, outside the try.
                    objServiceResponseListener = (ServiceResponseListener) objContext;
                    objServiceResponseListener.GetJsonResponse(response + "");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (LoginActivity.progressLayout != null) {
                        LoginActivity.progressLayout.setVisibility(View.GONE);
                    } else if (ForgotPasswordActivity.progressLayout != null) {
                        ForgotPasswordActivity.progressLayout.setVisibility(View.GONE);
                    } else if (MainActivity.progressLayout != null) {
                        MainActivity.progressLayout.setVisibility(View.GONE);
                    }else if (HomeActivity.progressLayout != null) {
                        HomeActivity.progressLayout.setVisibility(View.GONE);
                    }

                    objServiceResponseListener = (ServiceResponseListener) objContext;
                    objServiceResponseListener.ErrorResponse(error.getMessage());
                }
            });

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(maxTime, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            if (LoginActivity.progressLayout != null) {
                LoginActivity.progressLayout.setVisibility(View.GONE);
            } else if (ForgotPasswordActivity.progressLayout != null) {
                ForgotPasswordActivity.progressLayout.setVisibility(View.GONE);
            } else if (MainActivity.progressLayout != null) {
                MainActivity.progressLayout.setVisibility(View.GONE);
            }else if (HomeActivity.progressLayout != null) {
                HomeActivity.progressLayout.setVisibility(View.GONE);
            }

            // In this overload the catch reports to the Context while the callbacks report to the
            // Fragment, so both must implement the interface for every path to reach a listener.
            objServiceResponseListener = (ServiceResponseListener) context;
            objServiceResponseListener.ErrorResponse(e.getMessage());
        }
    }


    /**
     * GET whose raw body and errors go to the Fragment's listener methods; only an exception while
     * building or queueing is reported through the catch, also to the Fragment.
     */
    public static void GetJsonStringServiceData(Context context, String url, Fragment objContext) {

        try {
            if (LoginActivity.progressLayout != null) {
                LoginActivity.progressLayout.setVisibility(View.VISIBLE);
            } else if (ForgotPasswordActivity.progressLayout != null) {
                ForgotPasswordActivity.progressLayout.setVisibility(View.VISIBLE);
            } else if (MainActivity.progressLayout != null) {
                MainActivity.progressLayout.setVisibility(View.VISIBLE);
            }else if (HomeActivity.progressLayout != null) {
                HomeActivity.progressLayout.setVisibility(View.VISIBLE);
            }

            RequestQueue requestQueue = GetRequestQueue(context);

            // This constructor, with no method argument, issues a GET, the same method the
            // two-argument overload names explicitly.
            StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (LoginActivity.progressLayout != null) {
                        LoginActivity.progressLayout.setVisibility(View.GONE);
                    } else if (ForgotPasswordActivity.progressLayout != null) {
                        ForgotPasswordActivity.progressLayout.setVisibility(View.GONE);
                    } else if (MainActivity.progressLayout != null) {
                        MainActivity.progressLayout.setVisibility(View.GONE);
                    }else if (HomeActivity.progressLayout != null) {
                        HomeActivity.progressLayout.setVisibility(View.GONE);
                    }

                    // The body is passed as received, with no JSON parsing, so a non-JSON reply
                    // still arrives here.
                    objServiceResponseListener = (ServiceResponseListener) objContext;
                    objServiceResponseListener.GetJsonResponse(response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (LoginActivity.progressLayout != null) {
                        LoginActivity.progressLayout.setVisibility(View.GONE);
                    } else if (ForgotPasswordActivity.progressLayout != null) {
                        ForgotPasswordActivity.progressLayout.setVisibility(View.GONE);
                    } else if (MainActivity.progressLayout != null) {
                        MainActivity.progressLayout.setVisibility(View.GONE);
                    }else if (HomeActivity.progressLayout != null) {
                        HomeActivity.progressLayout.setVisibility(View.GONE);
                    }

                    objServiceResponseListener = (ServiceResponseListener) objContext;
                    objServiceResponseListener.ErrorResponse(error.getMessage());
                }
            });

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(maxTime, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(stringRequest);
        } catch (Exception e) {
            if (LoginActivity.progressLayout != null) {
                LoginActivity.progressLayout.setVisibility(View.GONE);
            } else if (ForgotPasswordActivity.progressLayout != null) {
                ForgotPasswordActivity.progressLayout.setVisibility(View.GONE);
            } else if (MainActivity.progressLayout != null) {
                MainActivity.progressLayout.setVisibility(View.GONE);
            }else if (HomeActivity.progressLayout != null) {
                HomeActivity.progressLayout.setVisibility(View.GONE);
            }
            // Unlike the Fragment POST overload, this catch reports to the Fragment rather than
            // the Context.
            objServiceResponseListener = (ServiceResponseListener) objContext;
            objServiceResponseListener.ErrorResponse(e.getMessage());
        }
    }

    /**
     * GET expecting a JSON array. A body that is not a JSON array reaches onErrorResponse as a
     * ParseError instead of onResponse.
     */
    public static void GetJsonArrayServiceData(Context context, String url) {
        try {
            if (LoginActivity.progressLayout != null) {
                LoginActivity.progressLayout.setVisibility(View.VISIBLE);
            } else if (ForgotPasswordActivity.progressLayout != null) {
                ForgotPasswordActivity.progressLayout.setVisibility(View.VISIBLE);
            } else if (MainActivity.progressLayout != null) {
                MainActivity.progressLayout.setVisibility(View.VISIBLE);
            }else if (HomeActivity.progressLayout != null) {
                HomeActivity.progressLayout.setVisibility(View.VISIBLE);
            }

            RequestQueue requestQueue = GetRequestQueue(context);

            // JsonArrayRequest with only a URL issues a GET.
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    if (LoginActivity.progressLayout != null) {
                        LoginActivity.progressLayout.setVisibility(View.GONE);
                    } else if (ForgotPasswordActivity.progressLayout != null) {
                        ForgotPasswordActivity.progressLayout.setVisibility(View.GONE);
                    } else if (MainActivity.progressLayout != null) {
                        MainActivity.progressLayout.setVisibility(View.GONE);
                    }else if (HomeActivity.progressLayout != null) {
                        HomeActivity.progressLayout.setVisibility(View.GONE);
                    }

                    objServiceResponseListener = (ServiceResponseListener) context;
                    // The array arrives already parsed, through GetJsonArrayResponse rather than
                    // as text.
                    objServiceResponseListener.GetJsonArrayResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (LoginActivity.progressLayout != null) {
                        LoginActivity.progressLayout.setVisibility(View.GONE);
                    } else if (ForgotPasswordActivity.progressLayout != null) {
                        ForgotPasswordActivity.progressLayout.setVisibility(View.GONE);
                    } else if (MainActivity.progressLayout != null) {
                        MainActivity.progressLayout.setVisibility(View.GONE);
                    }else if (HomeActivity.progressLayout != null) {
                        HomeActivity.progressLayout.setVisibility(View.GONE);
                    }

                    objServiceResponseListener = (ServiceResponseListener) context;
                    objServiceResponseListener.ErrorResponse(error.getMessage());
                }
            });

            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(maxTime, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(jsonArrayRequest);
        } catch (Exception e) {
            if (LoginActivity.progressLayout != null) {
                LoginActivity.progressLayout.setVisibility(View.GONE);
            } else if (ForgotPasswordActivity.progressLayout != null) {
                ForgotPasswordActivity.progressLayout.setVisibility(View.GONE);
            } else if (MainActivity.progressLayout != null) {
                MainActivity.progressLayout.setVisibility(View.GONE);
            }else if (HomeActivity.progressLayout != null) {
                HomeActivity.progressLayout.setVisibility(View.GONE);
            }

            // An exception while building or queueing is reported to the Context before this
            // method returns.
            objServiceResponseListener = (ServiceResponseListener) context;
            objServiceResponseListener.ErrorResponse(e.getMessage());
        }
    }

    /**
     * Same array GET as the two-argument overload, but every result, including a failure in the
     * catch, goes to the Fragment.
     */
    public static void GetJsonArrayServiceData(Context context, String url, Fragment objContext) {

        try {
            if (LoginActivity.progressLayout != null) {
                LoginActivity.progressLayout.setVisibility(View.VISIBLE);
            } else if (ForgotPasswordActivity.progressLayout != null) {
                ForgotPasswordActivity.progressLayout.setVisibility(View.VISIBLE);
            } else if (MainActivity.progressLayout != null) {
                MainActivity.progressLayout.setVisibility(View.VISIBLE);
            }else if (HomeActivity.progressLayout != null) {
                HomeActivity.progressLayout.setVisibility(View.VISIBLE);
            }

            RequestQueue requestQueue = GetRequestQueue(context);

            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    if (LoginActivity.progressLayout != null) {
                        LoginActivity.progressLayout.setVisibility(View.GONE);
                    } else if (ForgotPasswordActivity.progressLayout != null) {
                        ForgotPasswordActivity.progressLayout.setVisibility(View.GONE);
                    } else if (MainActivity.progressLayout != null) {
                        MainActivity.progressLayout.setVisibility(View.GONE);
                    }else if (HomeActivity.progressLayout != null) {
                        HomeActivity.progressLayout.setVisibility(View.GONE);
                    }

                    objServiceResponseListener = (ServiceResponseListener) objContext;
                    // The Fragment is cast at delivery, outside the try, so it must implement
                    // ServiceResponseListener.
                    objServiceResponseListener.GetJsonArrayResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (LoginActivity.progressLayout != null) {
                        LoginActivity.progressLayout.setVisibility(View.GONE);
                    } else if (ForgotPasswordActivity.progressLayout != null) {
                        ForgotPasswordActivity.progressLayout.setVisibility(View.GONE);
                    } else if (MainActivity.progressLayout != null) {
                        MainActivity.progressLayout.setVisibility(View.GONE);
                    }else if (HomeActivity.progressLayout != null) {
                        HomeActivity.progressLayout.setVisibility(View.GONE);
                    }

                    objServiceResponseListener = (ServiceResponseListener) objContext;
                    objServiceResponseListener.ErrorResponse(error.getMessage());
                }
            });

            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(maxTime, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(jsonArrayRequest);
        } catch (Exception e) {
            if (LoginActivity.progressLayout != null) {
                LoginActivity.progressLayout.setVisibility(View.GONE);
            } else if (ForgotPasswordActivity.progressLayout != null) {
                ForgotPasswordActivity.progressLayout.setVisibility(View.GONE);
            } else if (MainActivity.progressLayout != null) {
                MainActivity.progressLayout.setVisibility(View.GONE);
            }else if (HomeActivity.progressLayout != null) {
                HomeActivity.progressLayout.setVisibility(View.GONE);
            }
            objServiceResponseListener = (ServiceResponseListener) objContext;
            objServiceResponseListener.ErrorResponse(e.getMessage());
        }
    }

    /**
     * Blocks the calling thread for the whole transfer. On Android's main thread the network call
     * throws NetworkOnMainThreadException, which the catch below only prints.
     */
    public void DownloadFile(String fileURL, File file) {
        Log.e("in task", "fileurl==>" + fileURL);
        // The file is created or truncated before connecting, so a failed connection still leaves
        // an empty file behind.
        try (FileOutputStream f = new FileOutputStream(file)) {
            URL u = new URL(fileURL);
            // https URLs yield HttpsURLConnection, a subclass of HttpURLConnection, so this cast
            // holds for both http and https.
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.connect();
            // For an HTTP status of 400 or above, getInputStream throws, so nothing is copied and
            // the file stays empty.
            try (InputStream in = c.getInputStream()) {
                byte[] buffer = new byte[1024];
                int length = 0;
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream,
                // writing only the bytes actually read each time.
                while ((length = in.read(buffer)) > 0) {
                    f.write(buffer, 0, length);
                }
            } finally {
                // Runs whether the copy completes or throws, so the connection is released before
                // the outer stream is closed.
                c.disconnect();
            }
        } catch (Exception e) {
            // After an exception the file may hold only the bytes written so far.
            e.printStackTrace();
        }
    }

    /**
     * Callbacks for every request method above. For a given request, exactly one of them is called
     * on success or failure, provided the cast to this interface succeeds.
     */
    public interface ServiceResponseListener {
        /**
         * Receives the raw body for string GETs, or the reply's JSON text for object POSTs.
         */
        void GetJsonResponse(String strResult);

        /**
         * Receives the parsed body of a JSON-array GET.
         */
        void GetJsonArrayResponse(JSONArray response);

        /**
         * Receives a VolleyError or exception message, which can be null.
         */
        void ErrorResponse(String strMsg);
    }

}
