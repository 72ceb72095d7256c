/*
 * Recent-document task for Dropbox that makes no request: doInBackgroundImpl reports an empty
 * Documents list to the success listener at once.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetRecentDropboxDocuments extends GetRecentCloudDocuments{

    public GetRecentDropboxDocuments(Context context, String token) {
        super(context, token);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.DROPBOX;
    }

    @Override
    protected Object doInBackgroundImpl(Object[] objects) {
        Documents documents = new Documents();
        List<Document> docList = new ArrayList<>();
        // The list is set rather than left null, so a listener reading getDocuments gets an empty
        // list.
        documents.setDocuments(docList);
        onFinishCallBackListener.onSuccess(documents, context);
        return null;
    }

    @Override
    protected String getRequestUrl() {
        // getRequestUrl and parseResponse return null, and the overridden doInBackgroundImpl does
        // not call either of them.
        return null;
    }

    @Override
    protected Documents parseResponse(JSONObject response) {
        return null;
    }
}
