/*
 * Parcelable holder for an array of documents, created only from a Parcel through CREATOR.
 * getDocumentList copies the array into a new list on each call, so edits to that list leave the
 * array unchanged.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DocumentList implements Parcelable {
    private Document[] documents;
    // Getters
    public List<Document> getDocumentList() {
        List<Document> list = new ArrayList<>();
        int i=0;
        while(i<documents.length) {
            list.add(documents[i]);
            i++;
        }
        return list;
    }
    // Parcelable
    public static final Parcelable.Creator<DocumentList> CREATOR = new Parcelable.Creator<DocumentList>() {
        public DocumentList createFromParcel(Parcel in) {
            return new DocumentList(in);
        }

        public DocumentList[] newArray(int size) {
            return new DocumentList[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes with Document's own parceling; readFromParcel must read the same typed array
        // back, via Document.CREATOR, in the same order.
        out.writeTypedArray(documents, 0);
    }

    private void readFromParcel(Parcel in) {
        documents = in.createTypedArray(Document.CREATOR);
    }

    private DocumentList(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
