package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of documents from a cloud repository. The next page is null when there are no more
 * results; any other value, even "", means more exist.
 */
public class Documents {

    public enum Type { FILE, FOLDER }

    /**
     * Empty, never null, so an empty result can be iterated at once.
     */
    private List<Document> documents = new ArrayList<>();
    private String nextPage;

    public Documents() {
    }

    public List<Document> getDocuments() {
        return documents;
    }

    public void setDocuments(List<Document> documents) {
        this.documents = documents;
    }

    /**
     * Returns the documents whose type matches, ignoring case; documents without a type are left
     * out.
     */
    public List<Document> getDocuments(Type type) {
        List<Document> list = new ArrayList<>();
        for (Document document : documents) {
            if (type.toString().equalsIgnoreCase(document.getType())) {
                list.add(document);
            }
        }
        return list;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }
}
