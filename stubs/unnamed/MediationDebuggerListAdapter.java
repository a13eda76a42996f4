package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for AppLovin's network detail list: one row per section of a network, shown with the
 * platform's two-line row; a tap on an enabled row goes to the selection listener.
 */
public class MediationDebuggerListAdapter extends BaseAdapter {

    public enum NetworkSection {
        INFO, TEST_ADS
    }

    public interface SelectionListener {
        void onSelect(NetworkDetailListItemViewModel item);
    }

    public final Context context;
    public final List<NetworkDetailListItemViewModel> items = new ArrayList<>();
    public SelectionListener selectionListener;

    public MediationDebuggerListAdapter(MediatedNetwork network, Context context) {
        this.context = context;
        items.add(NetworkDetailListItemViewModel.builder(NetworkSection.INFO).setText(network.getName())
                .setDetailSpanned("Status: " + network.getStatus()).setDetailText("The network's SDK reports " + network.getStatus() + ".")
                .setEnabled(true).build());
        String testAds = network.getStatus() == MediatedNetwork.NetworkStatus.DISABLED
                ? "Test mode is now on. Restart the app to load test ads from " + network.getName() + "."
                : "Install and enable " + network.getName() + " to load its test ads.";
        items.add(NetworkDetailListItemViewModel.builder(NetworkSection.TEST_ADS).setText("Test ads")
                .setDetailSpanned("Load test ads").setDetailText(testAds).setEnabled(true).build());
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NetworkDetailListItemViewModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        final NetworkDetailListItemViewModel item = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.spannedText);
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.detailSpanned);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isEnabled() && selectionListener != null) {
                    selectionListener.onSelect(item);
                }
            }
        });
        return view;
    }
}
