/*
 * Shows the details of one meeting passed in through the fragment arguments: its name in the
 * activity's title bar, location, date, time and description, plus a paged grid of attendees and a
 * paged grid of attachments. onCreateView reads the arguments, fills the views, sets the attendee
 * arrows and starts an asynchronous attachment fetch. The attachment adapter is created only when
 * that fetch succeeds. Each adapter gets a MeetingInfoCallbackListener whose onViewUpdated redraws
 * that grid's arrow icons from the first-page and last-page flags. The back key, the back button
 * and OK all go through goBack, which returns to the meeting list.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.meet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetingAttachmentFileItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetingInfoCallbackListener;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.UserItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices.GetMeetingAttachmentsTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.meet.AttachmentListAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.meet.AttendeesListAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.PortraitFragment;

/**
 * Implements View.OnClickListener itself, so the back button, OK, description title and all four
 * arrows share one onClick switch.
 */
public class MeetingInfoFragment extends PortraitFragment implements View.OnClickListener {

    /**
     * Keys used only by newInstance and onCreate; onCreateView reads its own set of named keys
     * from the same arguments Bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private Boolean isAttachments = false;

    private SharedPreferences sharedPreferences;
    private MeetItem meetItem;

    private TextView tvLocation, tvDate, tvTime, tvDescriptionTitle, tvDescription, tvNoOfAttendees, tvNoOfAttachments, tittle;
    private ArrayList<UserItem> attendeesList;
    private RecyclerView attendeesListView;
    private AttendeesListAdapter attendeesListAdapter;
    private AttachmentListAdapter attachmentListAdapter;

    /**
     * Starts as an empty list so updateAttachmentsView's size check has a list to test before the
     * fetch finishes; the fetch result replaces it.
     */
    private ArrayList<MeetingAttachmentFileItem> attachmentFileItems = new ArrayList<MeetingAttachmentFileItem>();

    private Activity activity;
    private Context context;
    /**
     * Static, so one value is shared by every instance of this fragment; each onCreateView with
     * arguments overwrites it, and goBack forwards whatever value was stored last.
     */
    private static NfcData nfcData;
    private DeviceDataItem deviceDataItem;
    private ImageView buttonMenu, buttonBack, prevAttachments, nextAttachments, prevAttendees;
    private ImageView nextAttendees;
    private String meetDescriptionBody, meetLocation, meetDescription, meetStartDate, meetName, meetEndDate;
    private LinearLayout attachmentsArea;
    private TextView noShareAttachments;
    private Button buttonOk;
    private ProfileData profileData;
    private String meetId;
    private String meetRawId;
    private Boolean isAllDayEvent = false;
    private String meetDate;
    private RecyclerView attachmentListView;
    ProgressDialogUtils progressDialogUtils;
    /**
     * These three stay null unless the arguments carry them; goBack forwards the filter only when
     * all three are non-null.
     */
    private String filteringWorkspaceName = null;
    private String filteringWorkspaceId = null;
    private String filteringWorkspaceEmail = null;

    public MeetingInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MeetingInfoFragment.
     */
    public static MeetingInfoFragment newInstance(String param1, String param2) {
        // Only param1 and param2 are stored here; onCreateView reads other keys, so callers that
        // navigate here must supply those keys in the arguments themselves.
        MeetingInfoFragment fragment = new MeetingInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor and no
        // setArguments call.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_meeting_info, container, false);
        context = getContext();
        activity = getActivity();
        // ProfileData is built from this preferences file, and getMeetingAttachments later reads
        // the IdP token from it.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
        progressDialogUtils = new ProgressDialogUtils(getActivity());
        // The title, menu and back views live in the activity's layout, not in rootView, so they
        // are looked up through the activity; this screen hides the menu and shows the back
        // button.
        tittle = activity.findViewById(R.id.tvTitleScreen);
        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);

        Bundle args = getArguments();
        // Missing string keys fall back to "" so the trim and isEmpty calls below get a string,
        // while the workspace keys fall back to null because goBack tests them for null. Later
        // lines dereference meetName, both descriptions and attendeesList, so this screen needs a
        // non-null Bundle that holds "AttendeeList".
        if (args != null) {
            meetItem = args.getParcelable("MeetItem");
            deviceDataItem = args.getParcelable("DeviceDataItem");
            nfcData = args.getParcelable("NfcData");

            meetLocation = args.getString("MeetingLocation", "");
            meetDescription = args.getString("MeetingDescription", "");
            meetDescriptionBody = args.getString("MeetingDescriptionBody", "");
            isAllDayEvent = args.getBoolean("isAllDayEvent", Boolean.FALSE);

            meetStartDate = args.getString("MeetStartTime", "");
            meetName = args.getString("MeetingName", "");
            meetEndDate = args.getString("MeetEndTime", "");
            attendeesList = args.getParcelableArrayList("AttendeeList");
            isAttachments = args.getBoolean("IsMeetingAttachments", false);
            meetId = args.getString("MeetingID", "");
            meetRawId = args.getString("MeetingRawID", "");
            meetDate = args.getString("MeetingDate", "");
            filteringWorkspaceName = args.getString("FilteringWorkspaceName", null);
            filteringWorkspaceId = args.getString("FilteringWorkspaceId", null);
            filteringWorkspaceEmail = args.getString("FilteringWorkspaceEmail", null);
        }
        tittle.setText(meetName.trim());
        attendeesListView = rootView.findViewById(R.id.attendee_list);
        attendeesListView.setHasFixedSize(true);
        // Both grids show three items per row.
        attendeesListView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        attachmentListView = rootView.findViewById(R.id.attachment_list);
        attachmentListView.setHasFixedSize(true);
        attachmentListView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        tvDescription = rootView.findViewById(R.id.tvDescription);
        tvDescriptionTitle = rootView.findViewById(R.id.tvDescriptionTitle);
        tvDescriptionTitle.setOnClickListener(this);
        // The title is enabled only when both the summary and the HTML body are non-empty. For
        // example, the summary "Agenda" with an empty body shows the gray "no description" text
        // and a disabled title, so onClick never opens the dialog with an empty body.
        if (!meetDescriptionBody.isEmpty() && !meetDescription.isEmpty()) {
            tvDescription.setText(meetDescription);
            int color = getContext().getResources().getColor(R.color.bg_blue, null);
            tvDescriptionTitle.setTextColor(color);
            tvDescriptionTitle.setEnabled(true);
        } else {
            tvDescriptionTitle.setEnabled(false);
            tvDescription.setText(getString(R.string.no_description));
            tvDescription.setTextColor(getContext().getResources().getColor(R.color.gray_menu_view));
        }
        tvLocation = rootView.findViewById(R.id.tvLocation);
        tvDate = rootView.findViewById(R.id.tvDate);
        tvTime = rootView.findViewById(R.id.tvTime);
        tvNoOfAttendees = rootView.findViewById(R.id.tvNoOfAttendees);
        tvNoOfAttachments = rootView.findViewById(R.id.tvNoOfAttachments);
        prevAttendees = rootView.findViewById(R.id.attendees_prev);
        nextAttendees = rootView.findViewById(R.id.attendees_next);
        prevAttendees.setOnClickListener(this);
        nextAttendees.setOnClickListener(this);
        prevAttachments = rootView.findViewById(R.id.attachments_prev);
        nextAttachments = rootView.findViewById(R.id.attachments_next);
        prevAttachments.setOnClickListener(this);
        nextAttachments.setOnClickListener(this);
        buttonOk = rootView.findViewById(R.id.btn_meeting_info_page_Ok);
        buttonOk.setOnClickListener(this);

        attachmentsArea = rootView.findViewById(R.id.attachments_area);
        noShareAttachments = rootView.findViewById(R.id.no_share_attachments);
        // A G Suite login hides the attachments area and shows the no-share message instead. The
        // attachment fetch below still runs in both cases.
        boolean isGSuiteLogin = Utils.isGSuiteLogin(context);
        if (isGSuiteLogin) {
            attachmentsArea.setVisibility(View.GONE);
            noShareAttachments.setVisibility(View.VISIBLE);
        } else {
            attachmentsArea.setVisibility(View.VISIBLE);
            noShareAttachments.setVisibility(View.GONE);
        }

        tvLocation.setText(meetLocation);
        String time = "";
        // For a G Suite login, the event counts as all-day if the flag is set or
        // Utils.isGSuiteAllDay judges the start and end strings to span a full day; otherwise only
        // the flag counts. Non-all-day times use the formatter that matches the login type and are
        // joined as "start - end".
        Boolean isAllDay = Utils.isGSuiteLogin(context) ? (Utils.isGSuiteAllDay(meetStartDate, meetEndDate, context)) || (isAllDayEvent) : isAllDayEvent;
        if (Utils.isGSuiteLogin(context)) {
            if (isAllDay) {
                time = getString(R.string.all_day_event);
            } else {
                time = Utils.formatGsuiteTime(meetStartDate,context) + " - " + Utils.formatGsuiteTime(meetEndDate,context);
            }
        } else {
            if (isAllDayEvent) {
                time = getString(R.string.all_day_event);
            } else {
                time = Utils.formatTime(meetStartDate,context) + " - " + Utils.formatTime(meetEndDate,context);
            }
        }
        // The date string is shown exactly as passed in; only the times are formatted.
        tvDate.setText(meetDate);
        tvTime.setText(time);
        int attendeesCount = attendeesList.size();
        tvNoOfAttendees.setText(String.valueOf(attendeesCount));

        // The adapter calls back on page changes so the arrow icons follow its current page.
        attendeesListAdapter = new AttendeesListAdapter(context, attendeesList, new MeetingInfoCallbackListener() {
            @Override
            public void onViewUpdated(int position, boolean is1Page, boolean is2Page) {
                updateAttendeesView(is1Page, is2Page);
            }
        });
        attendeesListView.setAdapter(attendeesListAdapter);

        // Attachments load asynchronously, so attachmentListAdapter stays null until
        // onSuccessFully runs; tapping an attachment arrow before then, after a failure or with no
        // network does nothing in onClick.
        doGetMeetingAttachments();
        // Sets the initial attendee arrows from the adapter's first-page and last-page state; the
        // adapter must exist first. The attachment arrows keep their layout state until that
        // adapter reports a page.
        updateAttendeesView((attendeesListAdapter.isFirstPage()), (attendeesListAdapter.isLastPage()));

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events, so its listener can
        // catch the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Every event other than ACTION_DOWN is consumed, including the back key's
                // ACTION_UP, so the activity does not also handle back and goBack runs once per
                // press.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goBack();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Navigates to the meeting list with the NFC and device data and IsManualBack set to true. The
     * workspace filter is added only when all three parts are known, so the list never gets a
     * partial filter.
     */
    private void goBack() {
        Bundle args = new Bundle();
        args.putParcelable("NfcData", nfcData);
        args.putParcelable("DeviceDataItem", deviceDataItem);
        args.putBoolean("IsManualBack", Boolean.TRUE);
        if (filteringWorkspaceName != null && filteringWorkspaceId != null && filteringWorkspaceEmail != null) {
            args.putString("FilteringWorkspaceName", filteringWorkspaceName);
            args.putString("FilteringWorkspaceId", filteringWorkspaceId);
            args.putString("FilteringWorkspaceEmail", filteringWorkspaceEmail);
        }
        NavManager.getInstance().navigateToView(R.id.action_meetingInfoFragment_to_meetingListFragment, args);
    }

    @Override
    public void onClick(View v) {
        // The back button and OK share one case, because both only return to the list.
        switch (v.getId()) {
            case R.id.btnback:
            case R.id.btn_meeting_info_page_Ok:
                goBack();
                break;

            case R.id.attendees_prev:
                attendeesListAdapter.goToPrevPage();
                break;

            case R.id.attendees_next:
                attendeesListAdapter.goToNextPage();
                break;

            case R.id.attachments_prev:
                // The adapter is null until the fetch succeeds, and it stays null after a failure
                // or when there is no network, so these arrows do nothing then.
                if (attachmentListAdapter != null) {
                    attachmentListAdapter.goToPrevPage();
                }
                break;

            case R.id.attachments_next:
                if (attachmentListAdapter != null) {
                    attachmentListAdapter.goToNextPage();
                }
                break;

            case R.id.tvDescriptionTitle:
                // Shows the HTML body, not the summary in tvDescription. The title is enabled only
                // when that body is non-empty.
                Utils.showHtmlDialog(getActivity(), getString(R.string.description), meetDescriptionBody);
                break;
        }
    }


    private void doGetMeetingAttachments() {
        // Without a network it only shows the error dialog: no fetch, no adapter, and
        // tvNoOfAttachments keeps its layout text.
        boolean isNetworkActive = NetworkUtils.isActiveNetwork(activity);
        if (!isNetworkActive) {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
        } else {
            getMeetingAttachments();
        }
    }

    private void getMeetingAttachments() {
        // The request uses the stored IdP token and the raw meeting ID, not meetId.
        String accessToken = profileData.getIdpToken();
        String text = getString(R.string.msg_please_wait);
        // The progress dialog opens before the task starts, and each of the three callbacks hides
        // it, so it closes on success and on both kinds of failure.
        progressDialogUtils.showProgressDialog(text);
        GetMeetingAttachmentsTask getMeetingAttachmentsTask = new GetMeetingAttachmentsTask(context, accessToken, meetRawId);
        getMeetingAttachmentsTask.registerOnFinishCallBackListener(new MobileApiCallbacks() {
            @Override
            public void onSuccessFully(Object result, Context context) {
                progressDialogUtils.hideProgressDialog();
                // The result is cast without a check to a list of attachment items. It is stored
                // in the field before the adapter is built, so updateAttachmentsView checks the
                // new list's size.
                attachmentFileItems = (ArrayList<MeetingAttachmentFileItem>) result;
                int attachmentsCount = attachmentFileItems.size();
                attachmentListAdapter = new AttachmentListAdapter(context, attachmentFileItems, new MeetingInfoCallbackListener() {
                    @Override
                    public void onViewUpdated(int position, boolean is1Page, boolean is2Page) {
                        updateAttachmentsView(is1Page, is2Page);
                    }
                });
                attachmentListView.setAdapter(attachmentListAdapter);
                // The count is the size of the returned list; an empty result shows 0 and leaves
                // both attachment arrows hidden once the adapter reports.
                attachmentListAdapter.notifyDataSetChanged();
                tvNoOfAttachments.setText(String.valueOf(attachmentsCount));
            }

            @Override
            public void onFailed(Object result, Context context) {
                progressDialogUtils.hideProgressDialog();
            }

            @Override
            public void onFailed(Object result, String errorMsg, String errorDetail, Context context) {
                progressDialogUtils.hideProgressDialog();
            }
        });
        // execute returns at once; the callbacks above run when the task finishes.
        getMeetingAttachmentsTask.execute();
    }

    /**
     * An empty list hides both arrows with INVISIBLE, which keeps their layout space. Otherwise a
     * flag set to true shows that arrow's disabled icon. For example, attendees that fit on one
     * page give is1Page and is2Page both true, so both arrows show disabled.
     */
    private void updateAttendeesView(boolean is1Page, boolean is2Page) {
        if (attendeesList.size() > 0) {
            prevAttendees.setVisibility(View.VISIBLE);
            nextAttendees.setVisibility(View.VISIBLE);
            if (is1Page) {
                prevAttendees.setImageResource(R.drawable.icon_arrow_left_disable_1x);
            } else {
                prevAttendees.setImageResource(R.drawable.icon_arrow_left);
            }

            if (is2Page) {
                nextAttendees.setImageResource(R.drawable.icon_arrow_right_disable_1x);
            } else {
                nextAttendees.setImageResource(R.drawable.icon_arrow_right);
            }
        } else {
            prevAttendees.setVisibility(View.INVISIBLE);
            nextAttendees.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Same rules as the attendee arrows, keyed on attachmentFileItems, so before the fetch
     * completes the empty initial list would hide both attachment arrows.
     */
    private void updateAttachmentsView(boolean is1Page, boolean is2Page) {
        if (attachmentFileItems.size() > 0) {
            prevAttachments.setVisibility(View.VISIBLE);
            nextAttachments.setVisibility(View.VISIBLE);
            if (is1Page) {
                prevAttachments.setImageResource(R.drawable.icon_arrow_left_disable_1x);
            } else {
                prevAttachments.setImageResource(R.drawable.icon_arrow_left);
            }

            if (is2Page) {
                nextAttachments.setImageResource(R.drawable.icon_arrow_right_disable_1x);
            } else {
                nextAttachments.setImageResource(R.drawable.icon_arrow_right);
            }
        } else {
            prevAttachments.setVisibility(View.INVISIBLE);
            nextAttachments.setVisibility(View.INVISIBLE);
        }

    }
}
