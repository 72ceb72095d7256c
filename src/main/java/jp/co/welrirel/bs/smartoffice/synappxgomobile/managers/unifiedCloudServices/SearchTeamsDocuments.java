/*
 * Searches every Teams site for the text by fanning out one SearchTeamsSiteFolders task per site.
 * First a GetTeamsSites task lists the sites under a root Document. Each site search then adds its
 * hits to a shared Counter. The combined list is delivered once all of them have succeeded. Token
 * check, token update and redo callbacks from either stage are passed straight to this task's own
 * listener.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchTeamsDocuments extends SearchCloudDocuments {

    public SearchTeamsDocuments(Context c, String token, String searchText) {
        super(c, token, searchText);
    }

    @Override
    protected String getRequestUrl() {
        return null;
    }

    @Override
    protected Documents parseResponse(JSONObject json) {
        return null;
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.TEAMS;
    }

    @Override
    protected Object doInBackgroundImpl(Object[] params) {
        Document doc = new Document("root", "Root");
        GetTeamsSites task = new GetTeamsSites(context, token, doc);
        task.registerOnFinishCallBackListener(new CloudServiceCallbacks() {
            @Override
            public void onSuccess(Object result, Context context) {
                Documents docs = (Documents) result;
                List<Document> docList = docs.getDocuments();
                // The Counter starts at the number of sites. For example, with 3 sites each
                // successful search lowers it, and the third brings it to 0 and delivers all
                // collected hits. Hits are appended in the order the searches finish.
                Counter counter = new Counter();
                counter.count = docList.size();
                counter.documents = new ArrayList<>();
                // With no sites the loop below would never run, so an empty result is delivered
                // here instead.
                if (docList.isEmpty()) {
                    Documents documents = new Documents();
                    documents.setDocuments(counter.documents);
                    SearchTeamsDocuments.this.onFinishCallBackListener.onSuccess(documents, SearchTeamsDocuments.this.context);
                    return;
                }
                for (Document d: docList) {
                    // Each site Document becomes the parent of its search, which puts that site's
                    // id into the search URL.
                    SearchTeamsSiteFolders task = new SearchTeamsSiteFolders(SearchTeamsDocuments.this.context, SearchTeamsDocuments.this.token, SearchTeamsDocuments.this.text, d);
                    task.registerOnFinishCallBackListener(new CloudServiceCallbacks() {
                        @Override
                        public void onSuccess(Object result, Context context) {
                            Documents docs = (Documents) result;
                            List<Document> docList = docs.getDocuments();
                            for (Document d: docList) {
                                counter.documents.add(d);
                            }
                            counter.count--;
                            // The check uses <= 0 rather than == 0, so a count that ends below
                            // zero still triggers a delivery.
                            if (counter.count <= 0) {
                                Documents documents = new Documents();
                                documents.setDocuments(counter.documents);
                                SearchTeamsDocuments.this.onFinishCallBackListener.onSuccess(documents, SearchTeamsDocuments.this.context);
                            }
                        }
                        @Override
                        public void onFailure(Object result, Context context) {
                            // A failing site reports failure immediately; the count then never
                            // reaches zero, so no success follows.
                            SearchTeamsDocuments.this.onFinishCallBackListener.onFailure(result, SearchTeamsDocuments.this.context);
                        }
                        @Override
                        public void onFailure(Object result, String errorCode, String errorMessage, Context context) {
                            SearchTeamsDocuments.this.onFinishCallBackListener.onFailure(result, SearchTeamsDocuments.this.context);
                        }

                        @Override
                        public void onCheckToken(CloudServiceType.Service service, String token, CloudServiceCheckTokenCallbacks listener,
                                                 Context context) {
                            SearchTeamsDocuments.this.onFinishCallBackListener.onCheckToken(service, token, listener, context);
                        }

                        @Override
                        public void onTokenUpdated(CloudServiceType.Service service, String token, String json, Context context) {
                            SearchTeamsDocuments.this.onFinishCallBackListener.onTokenUpdated(service, token, json, context);
                        }

                        @Override
                        public void onRedo(CloudServiceType.Service service, CloudServiceCheckTokenCallbacks listener, Context context) {
                            SearchTeamsDocuments.this.onFinishCallBackListener.onRedo(service, listener, context);
                        }
                    });
                    task.setHandleErrors(false);
                    task.execute();
                }
            }
            @Override
            public void onFailure(Object result, Context context) {
                SearchTeamsDocuments.this.onFinishCallBackListener.onFailure(result, SearchTeamsDocuments.this.context);
            }
            @Override
            public void onFailure(Object result, String errorCode, String errorMessage, Context context) {
                SearchTeamsDocuments.this.onFinishCallBackListener.onFailure(result, SearchTeamsDocuments.this.context);
            }

            @Override
            public void onCheckToken(CloudServiceType.Service service, String token, CloudServiceCheckTokenCallbacks listener,
                                     Context context) {
                SearchTeamsDocuments.this.onFinishCallBackListener.onCheckToken(service, token, listener, context);
            }

            @Override
            public void onTokenUpdated(CloudServiceType.Service service, String token, String json, Context context) {
                SearchTeamsDocuments.this.onFinishCallBackListener.onTokenUpdated(service, token, json, context);
            }

            @Override
            public void onRedo(CloudServiceType.Service service, CloudServiceCheckTokenCallbacks listener, Context context) {
                SearchTeamsDocuments.this.onFinishCallBackListener.onRedo(service, listener, context);
            }
        });
        task.setHandleErrors(false);
        task.execute();
        return null;
    }

    // Pending site searches and the results collected so far
    class Counter {
        /**
         * Set to the site count and lowered by one for each successful site search.
         */
        int count;
        /**
         * Collects hits from all sites, in completion order.
         */
        ArrayList<Document> documents;
    }
}
