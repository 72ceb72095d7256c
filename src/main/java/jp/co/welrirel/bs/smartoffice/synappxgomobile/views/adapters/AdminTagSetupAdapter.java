/*
 * Feeds an expandable list whose groups are the WorkSpaceItem entries passed to the constructor
 * and whose children are each workspace's DeviceDataItem list. A group row shows the space name,
 * an arrow that matches the expanded state, a notification icon when devices are not yet
 * configured, and a check-in marker. A child row shows an NFC status icon plus an icon and label
 * chosen by device type. Ids are plain positions, so hasStableIds reports false.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.WorkSpaceItem;

public class AdminTagSetupAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Held by reference and read on every call, so a caller that changes this list must notify the
     * list view itself.
     */
    private ArrayList<WorkSpaceItem> spaceDeviceDetails;

    public AdminTagSetupAdapter(Context context, ArrayList<WorkSpaceItem> spcAndDevList) {
        this.context = context;
        this.spaceDeviceDetails = spcAndDevList;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.spaceDeviceDetails.get(listPosition)
                .getDeviceDataItem().get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // A child id is only its position within the group, so children in different groups share
        // ids; this is why hasStableIds returns false.
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final DeviceDataItem deviceDataItem = (DeviceDataItem) getChild(listPosition, expandedListPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A row is inflated without a parent only when no recycled row is supplied; otherwise
            // convertView is reused and its fields are overwritten.
            convertView = layoutInflater.inflate(R.layout.list_item, null);
        }
        TextView expandedListTextView = convertView.findViewById(R.id.expandedListItem);
        TextView deviceSerialNo = convertView.findViewById(R.id.tv_expandedListItem_serial_number);
        ImageView expandedListItemIcon = convertView.findViewById(R.id.itemExpandIcon);
        ImageView nfcMapStatus = convertView.findViewById(R.id.nfc_map_status);
        ImageView deviceListImgButton = convertView.findViewById(R.id.device_list_img_button);

        expandedListItemIcon.setImageResource(R.drawable.icon_arrow_right);

        // Configured devices get the active NFC icon, all others the disabled one.
        if (deviceDataItem.getNfcConfigured()) {
            nfcMapStatus.setImageResource(R.drawable.icon_nfc_active);
        } else {
            nfcMapStatus.setImageResource(R.drawable.icon_nfc_disable);
        }

        // Type matching ignores case. "mfp" shows the device name and, on the second line, the
        // network address. "iwbagent" shows the IoT agent name and "checkin" a fixed string, and
        // both hide the second line. Any other type leaves the name, icon and second line as they
        // were before.
        if(deviceDataItem.getDeviceType().equalsIgnoreCase("mfp")) {
            deviceSerialNo.setVisibility(View.VISIBLE);
            deviceListImgButton.setImageResource(R.drawable.icon_mfp);
            expandedListTextView.setText(deviceDataItem.getDeviceName());
            deviceSerialNo.setText(deviceDataItem.getNetworkAddress());
        } else if(deviceDataItem.getDeviceType().equalsIgnoreCase("iwbagent")){
            deviceListImgButton.setImageResource(R.drawable.icon_device_display);
            expandedListTextView.setText(deviceDataItem.getIotAgentName());
            deviceSerialNo.setVisibility(View.GONE);
        } else if (deviceDataItem.getDeviceType().equalsIgnoreCase("checkin")) {
            deviceListImgButton.setImageResource(R.drawable.icon_checkin_1x);
            expandedListTextView.setText(R.string.tv_check_in);
            deviceSerialNo.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        // A null device list counts as zero children, so the list never asks getChild or
        // getChildView for that group.
        if (this.spaceDeviceDetails.get(listPosition).getDeviceDataItem() != null)
            return this.spaceDeviceDetails.get(listPosition)
                    .getDeviceDataItem().size();
        else return 0;
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.spaceDeviceDetails.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.spaceDeviceDetails.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        WorkSpaceItem workSpaceItem = (WorkSpaceItem) getGroup(listPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_group, null);
        }
        TextView listTitleTextView = convertView.findViewById(R.id.listTitle);
        ImageView listExpandIcon = convertView.findViewById(R.id.expandIcon);
        ImageView listNotification = convertView.findViewById(R.id.notificationIcon);
        ImageView checkInNotification = convertView.findViewById(R.id.checkInNotification);

        // The notification icon appears only when getWorkspaceInfo is false and not all devices
        // are configured. A true workspace-info flag hides it whatever the configuration.
        if (workSpaceItem.getWorkspaceInfo()){
            listNotification.setVisibility(View.GONE);
        } else if (!workSpaceItem.getAllDevicesConfigured()) {
            listNotification.setVisibility(View.VISIBLE);
        } else {
            listNotification.setVisibility(View.GONE);
        }

        listExpandIcon.setVisibility(View.VISIBLE);
        // The typeface is reset to normal on every bind because the row may be a recycled view.
        listTitleTextView.setTypeface(null, Typeface.NORMAL);
        listTitleTextView.setText(workSpaceItem.getSpaceName());
        if (isExpanded) {
            listExpandIcon.setImageResource(R.drawable.icon_arrow_down);
        } else {
            listExpandIcon.setImageResource(R.drawable.icon_arrow_right);
        }

        if (workSpaceItem.getCheckIn()) {
            checkInNotification.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space the marker takes up in the layout.
            checkInNotification.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        // Every device row accepts clicks, so the list can report child clicks.
        return true;
    }
}
