/*
 * Runs one CloudTask per configured cloud service at once and merges their results into a single
 * Result. Each sub-task comes from the subclass through getCloudTask and reports through a
 * callback sharing one Counter. The callback that brings the pending count to zero sorts and caps
 * the merged files and notifies the outer listener. Failures are gathered in an ErrorDataList,
 * logged and shown in one dialog on the main thread, while token callbacks pass straight through.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices.Logger;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType.Service;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;

public abstract class MultiCloudTask extends CloudTask {
  /**
   * State shared by every sub-task callback of one run. count holds the pending sub-tasks,
   * documents the merged files, and moreFiles whether any service or the size cap reported further
   * results.
   */
  private class Counter {
    int count;
    int successCount;
    int errorCount;
    ArrayList<Document> documents;
    boolean moreFiles;
  }

  private List<CloudServiceInfo> cloudStoageInfoList;
  /**
   * Holds the documents handed to the listener. It is cleared at the start of each run and filled
   * in getResult.
   */
  private List<Document> unifiedDocuments = new ArrayList<Document>();
  RepositoryDataList repositoryDataList;

  public MultiCloudTask(Context context, List<CloudServiceInfo> cloudStoageInfoList) {
    super(context, null);
    this.cloudStoageInfoList = cloudStoageInfoList;
    repositoryDataList = RepositoryDataUtils.getRepositoryDataList(context,
        "repository_data");
  }

  @Override
  protected Object doInBackgroundImpl(Object[] params) {

    final Counter counter = new Counter();
    counter.count = cloudStoageInfoList.size();
    counter.successCount = 0;
    counter.errorCount = 0;
    counter.documents = new ArrayList<Document>();
    counter.moreFiles = false;
    // Reset per run so a repeated execution carries over no earlier documents.
    unifiedDocuments.clear();
    final ErrorDataList errorDataList = new ErrorDataList();

    // Tasks are only started here; this method returns null at once and the outcome arrives later
    // through the callbacks.
    for (CloudServiceInfo cloudServiceInfo : cloudStoageInfoList) {
      CloudService service = CloudServiceFactory.getService(cloudServiceInfo.getService());
      CloudTask task = getCloudTask(service, cloudServiceInfo.getToken());
      final Service finalService = task.getService();
      task.registerOnFinishCallBackListener(new CloudServiceCallbacks() {
        @Override
        public void onSuccess(Object result, Context context) {
          Documents documents = (Documents) result;
          if (documents.getNextPage() != null) {
            counter.moreFiles = true;
          }

          // Only FILE entries are merged, through addUniqueDocuments.
          List<Document> subDocument = documents.getDocuments(Documents.Type.FILE);
          CloudServiceUtils.addUniqueDocuments(counter.documents, subDocument);
          counter.count--;
          counter.successCount++;

          // Whichever callback finishes last builds the result. If it is a success, only onSuccess
          // is called, even when earlier services failed; their errors still travel in the Result
          // and trigger showErrors.
          if (counter.count <= 0) {
            Result docs = getResult(counter, errorDataList);
            onFinishCallBackListener.onSuccess(docs, context);
          }
        }

        @Override
        public void onFailure(Object error, Context context) {

          counter.count--;
          counter.errorCount++;
          VolleyError volleyError = (VolleyError) error;
          errorDataList.add(new ErrorData(finalService, volleyError));

          // If the last callback is a failure, onSuccess comes first when any service succeeded,
          // then onFailure always follows with the same Result.
          if (counter.count == 0) {
            Result docDatas = getResult(counter, errorDataList);
            if (counter.successCount > 0) {
              onFinishCallBackListener.onSuccess(docDatas, context);
            }
            onFinishCallBackListener.onFailure(docDatas, context);
          }

        }

        @Override
        public void onFailure(Object error, String status, String message, Context context) {
          counter.count--;
          counter.errorCount++;
          VolleyError volleyError = (VolleyError) error;
          errorDataList.add(new ErrorData(finalService, volleyError));

          if (counter.count == 0) {
            Result docDatas = getResult(counter, errorDataList);
            if (counter.successCount > 0) {
              onFinishCallBackListener.onSuccess(docDatas, context);
            }
            onFinishCallBackListener.onFailure(docDatas, context);
          }
        }

        @Override
        public void onCheckToken(Service service, String refreshToken,
            CloudServiceCheckTokenCallbacks checkTokenCallback, Context context) {
          onFinishCallBackListener.onCheckToken(service, refreshToken, checkTokenCallback, context);

        }

        @Override
        public void onTokenUpdated(Service service, String domain, String clientId, Context context) {
          onFinishCallBackListener.onTokenUpdated(service, domain, clientId, context);

        }

        @Override
        public void onRedo(Service service, CloudServiceCheckTokenCallbacks checkTokenCallback,
            Context context) {
          onFinishCallBackListener.onRedo(service, checkTokenCallback, context);

        }
      });
      // Errors are left to these callbacks so they can be combined across services.
      task.setHandleErrors(false);
      task.execute();
    }
    return null;
  }

  public class ErrorData {
    private Service service;
    private VolleyError error;

    public Service getService() {
      return service;
    }

    public VolleyError getError() {
      return error;
    }

    public ErrorData(Service service, VolleyError error) {
      this.service = service;
      this.error = error;
    }
  }

  public class ErrorDataList extends ArrayList<ErrorData> {

    @Override
    public boolean add(ErrorData error) {
      // A new error is dropped, with add returning false, when one with the same service name
      // ignoring case and the same cloud error code is already listed. Each distinct error thus
      // appears once in the dialog.
      for (ErrorData errordata : this) {
        if (errordata.getService().name().equalsIgnoreCase(error.getService().name())) {
          if (getCloudError(errordata.getError()).equalsIgnoreCase(getCloudError(error.getError()))) {
            return false;
          }
        }
      }

      return super.add(error);
    }
  }

  public class Result {
    private Documents documents;
    private ErrorDataList errorDataList;

    public Result(Documents documents, ErrorDataList errorDataList) {
      this.documents = new Documents();
      this.documents = documents;
      this.errorDataList = errorDataList;
    }

    public Result(ErrorDataList errorDataList) {
      documents = new Documents();
      this.errorDataList = errorDataList;
    }

    public Documents getDocuments() {
      return documents;
    }

    public ErrorDataList getErrorDataList() {
      return errorDataList;
    }

  }

  /**
   * Sorts the merged files, then copies them into unifiedDocuments, breaking after the 301st copy
   * and setting moreFiles once that cap is hit. nextPage is the empty string when more results
   * exist and null otherwise. Example: three services returning 200 files each give 301 documents
   * and a non-null nextPage.
   */
  private Result getResult(Counter counter, ErrorDataList errorDataList) {
    DocumentSorter sorter = new DocumentSorter();
    sorter.sortList(counter.documents, 1);
    int count = 0;
    for (Document document : counter.documents) {
      unifiedDocuments.add(document);
      count++;
      if (count > 300) {
        counter.moreFiles = true;
        break;
      }
    }
    Documents retrieveDocuments = new Documents();
    retrieveDocuments.setDocuments(unifiedDocuments);
    String nextPage = counter.moreFiles ? "" : null;
    retrieveDocuments.setNextPage(nextPage);
    Result result = new Result(retrieveDocuments, errorDataList);
    if (counter.errorCount > 0) {

      showErrors(result);
    }
    return result;
  }

  /**
   * Posts to the main looper because it reads resources through context and shows a dialog. Each
   * error becomes a localized message via getCloudError and getMessageId, is logged with its
   * repository name, and is joined to the others with a blank line.
   */
  protected void showErrors(final Result result) {

    // show dialog on the UI thread
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        String message = "";
        for (ErrorData data : result.getErrorDataList()) {
          Service service = data.getService();
          VolleyError error = data.getError();
          String cloudError = getCloudError(error);
          int id = getMessageId(cloudError);
          String errorMessage = context.getString(id);
          // Name of the repository that had the error
          String name = repositoryDataList.getRepoNameFromService(service);

          // Error text for the log
          String str = "Error calling Cloud Repository API, service " + name + " error code "
              + cloudError + " message " + errorMessage;
          Logger.log(Logger.Level.Error, this, str);

          // Error text for dialog
          if (!message.isEmpty()) {
            message += "\n\n";
          }
          message += name + ": " + errorMessage;
        }

        Utils.showDialog(context, message);
      }
    });
  }

  /**
   * Supplies the per-service sub-task for the concrete multi-cloud operation, built from the
   * service and its token.
   */
  abstract CloudTask getCloudTask(CloudService service, String refreshToken);

  @Override
  protected Object doInBackground(Object[] params) {
    return doInBackgroundImpl(params);
  }

  /**
   * Wraps the listener, so the sub-task callbacks above report through FinishMultiCloudCallbacks.
   */
  @Override
  public void registerOnFinishCallBackListener(CloudServiceCallbacks onFinishCallBackListener) {
    this.onFinishCallBackListener = new FinishMultiCloudCallbacks(onFinishCallBackListener);
  }

  /**
   * Both onFailure variants forward directly to the wrapped listener.
   */
  protected class FinishMultiCloudCallbacks extends FinishCloudCallbacks {
    public FinishMultiCloudCallbacks(CloudServiceCallbacks finishCallBackListener) {
      super(finishCallBackListener);
    }

    @Override
    public void onFailure(Object result, Context context) {
      callbacks.onFailure(result, context);
    }

    @Override
    public void onFailure(Object result, String status, String message, Context context) {
      callbacks.onFailure(result, status, message, context);
    }
  }

}
