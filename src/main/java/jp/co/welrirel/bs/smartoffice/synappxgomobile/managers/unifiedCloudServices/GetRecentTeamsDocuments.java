/*
 * Finds recent files that live in the document libraries of the user's Teams. Three Graph stages
 * are chained: /me/drive/recent gives candidate files, /me/joinedTeams gives the teams, and one
 * /groups/{id}/drive request per team gives that team's library drive. Once every library request
 * has answered, getTeamDocs keeps only the recent files whose drive id matches a library id, and
 * the result goes to onSuccess. Failures of the first two stages, and any library failure other
 * than 404, are reported through onFailure instead.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecentTeamsDocuments extends GetRecentCloudDocuments {

    public GetRecentTeamsDocuments(Context context, String token) {
        super(context, token);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.TEAMS;
    }

    @Override
    protected Object doInBackgroundImpl(Object[] objects) {
        // Any exception while building or queueing the first request is only printed, and no
        // listener is called.
        try {
            int method = getRequestMethod();
            // getRequestUrl is not used; each stage builds its URL inline.
            String url = String.format("%s/v%s/me/drive/recent", "https://graph.microsoft.com", "1.0");
            final JSONObject jsonRequest = getRequestJson();

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                    method, url, jsonRequest,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            Log.d("Success", response.toString());

                            Documents recentDocuments = parseRecentResponse(response);
                            // The teams request starts only after the recent list is parsed, so
                            // the first two stages run one after the other, while the library
                            // requests later go out together.
                            getTeams(recentDocuments);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Failed", error.toString());
                            onFinishCallBackListener.onFailure(error, context);
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "Bearer " + token);
                    params.put("Content-Type", "application/json");
                    return params;
                }
            };

            requestQueue.add(jsObjRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void getTeams(final Documents recentDocuments) {

        int method = getRequestMethod();
        String url = String.format("%s/v%s/me/joinedTeams", "https://graph.microsoft.com", "1.0");
        final JSONObject jsonRequest = getRequestJson();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                method, url, jsonRequest,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("Success", response.toString());

                        // Each team becomes a virtual FOLDER Document that does not allow uploads,
                        // with the team id as its id; getDocLibs uses that id as the group id.
                        final Documents teamDocuments = parseTeamsResponse(response);
                        getDocLibs(recentDocuments, teamDocuments);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Failed", error.toString());
                        onFinishCallBackListener.onFailure(error, context);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + token);
                params.put("Content-Type", "application/json");
                return params;
            }
        };

        requestQueue.add(jsObjRequest);
    }

    private void getDocLibs(final Documents recentDocuments,
                            final Documents teamDocuments) {

        List<Document> docList = teamDocuments.getDocuments();

        final List<Document> docLibraries = new ArrayList<>();
        // The count and flag sit in a holder object because the anonymous listeners can only
        // capture effectively final locals, yet they must change both values.
        class Counter {
            int count;
            boolean failed;
        }

        final Counter responseCounter = new Counter();
        // count starts at the number of teams and drops by one for every answer, success or error,
        // so the last answer sees zero. With three teams where one answers 404 and two answer 200,
        // count goes 3, 2, 1, 0, and the last answer reports using the two libraries found.
        responseCounter.count = docList.size();

        // With no teams, no library request is sent and no answer would ever trigger the report,
        // so it is made here; getTeamDocs then returns an empty list because no library can match.
        if (docList.size() <= 0) {
            Documents teamSpecificRecentDocuments = getTeamDocs(recentDocuments, docLibraries);
            onFinishCallBackListener.onSuccess(teamSpecificRecentDocuments, context);
            return;
        }

        for (Document doc : docList) {
            int method = getRequestMethod();
            // The team id fills the group slot of the drive path.
            String url = String.format("%s/v%s/groups/%s/drive", "https://graph.microsoft.com", "1.0", doc.getId());
            final JSONObject jsonRequest = getRequestJson();

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                    method, url, jsonRequest,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            Log.d("Success", response.toString());

                            final Document docLibrary = parseDocLibResponse(response);

                            // Libraries are added in the order the answers arrive, not the order
                            // of docList; getTeamDocs does not depend on that order.
                            docLibraries.add(docLibrary);

                            responseCounter.count--;
                            // The failed check keeps a success from being reported after a failure
                            // has already been sent.
                            if (responseCounter.count <= 0 && !responseCounter.failed) {
                                Documents teamSpecificRecentDocuments = getTeamDocs(recentDocuments, docLibraries);
                                onFinishCallBackListener.onSuccess(teamSpecificRecentDocuments, context);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            responseCounter.count--;
                            Log.d("Failed", error.toString());
                            // A 404 is treated like a team without a library: it is counted as
                            // finished, and it may itself be the last answer that triggers the
                            // success report.
                            if (null != error && null != error.networkResponse && error.networkResponse.statusCode == 404) {
                                if (responseCounter.count <= 0 && !responseCounter.failed) {
                                    Documents teamSpecificRecentDocuments = getTeamDocs(recentDocuments, docLibraries);
                                    onFinishCallBackListener.onSuccess(teamSpecificRecentDocuments, context);
                                }
                            } else if (!responseCounter.failed) {
                                responseCounter.failed = true;
                                // Any other error fails the whole task once; later responses
                                // report nothing.
                                onFinishCallBackListener.onFailure(error, context);
                            }
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "Bearer " + token);
                    params.put("Content-Type", "application/json");
                    return params;
                }
            };

            requestQueue.add(jsObjRequest);
        }
    }

    /**
     * Keeps each recent document whose drive id equals, ignoring case, the id of some library, and
     * preserves the order of the recent list. A null drive id matches nothing, since
     * equalsIgnoreCase(null) is false. With recent files on drives A, B and A and one library with
     * id a, the two files on drive A are returned.
     */
    private Documents getTeamDocs(final Documents recentDocuments,
                                  final List<Document> docLibraries) {
        Documents teamDocuments = new Documents();
        List<Document> docList = recentDocuments.getDocuments();
        List<Document> teamsRecentDocList = new ArrayList<>();
        for (Document doc : docList) {
            String driveId = doc.getDriveId();
            boolean teamDoc = false;
            for (Document lib : docLibraries) {
                if (lib.getId().equalsIgnoreCase(driveId)) {
                    teamDoc = true;
                    break;
                }
            }
            if (teamDoc) {
                teamsRecentDocList.add(doc);
            }
        }

        teamDocuments.setDocuments(teamsRecentDocList);
        return teamDocuments;
    }

    private Documents parseRecentResponse(JSONObject response) {
        // Parsed with the same overload and 30 as the OneDrive recent lists, but tagged TEAMS.
        Documents documents =
                MsDocumentListParser.parseList(response, CloudServiceType.Service.TEAMS, 30);
        return documents;
    }

    private Documents parseTeamsResponse(JSONObject response) {
        Documents documents = new Documents();
        try {
            // Any JSON error, such as a missing value array or a team without an id or
            // displayName, stops parsing before setDocuments is reached.
            JSONArray teams = response.getJSONArray("value");

            List<Document> docList = new ArrayList<>();
            for (int i = 0; i < teams.length(); i++) {
                Document doc = new Document();
                JSONObject team = (JSONObject) teams.get(i);

                doc.setId(team.getString("id"));
                doc.setName(team.getString("displayName"));

                doc.setType(Documents.Type.FOLDER.toString());
                doc.setVirtual(true);
                doc.setCanUploadFiles(false);
                doc.setService(CloudServiceType.Service.TEAMS);

                docList.add(doc);

            }

            documents.setDocuments(docList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return documents;
    }

    private Document parseDocLibResponse(JSONObject response) {
        // The drive reply becomes a Document, and getTeamDocs compares that Document's id with
        // each recent file's drive id.
        return MsDocumentParser.parse(response, CloudServiceType.Service.TEAMS);
    }

    @Override
    protected String getRequestUrl() {
        return null;
    }

    @Override
    protected Documents parseResponse(JSONObject response) {
        return null;
    }
}
