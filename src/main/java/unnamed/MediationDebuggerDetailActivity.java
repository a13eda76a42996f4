/*
 * Lists the detail items of one mediated network and reacts when an item is tapped. setNetwork
 * needs the list view assigned in onCreate, so it must be called after onCreate. Tapping a
 * test-ads item on a READY network launches MaxDebuggerMultiAdActivity and hands it the network
 * through an activity lifecycle listener. On a DISABLED network, the same tap turns on test mode
 * through TestModeManager and shows a restart alert. Every other tap shows the item's detail text
 * as instructions.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.applovin.mediation.MaxDebuggerMultiAdActivity;

public class MediationDebuggerDetailActivity extends Activity
{
    /**
     * Null until onCreate runs; setAdapter in setNetwork depends on it.
     */
    private ListView listView;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.mediation_debugger_detail_activity );

        listView = findViewById( R.id.listView );
    }

    /**
     * Sets the network whose details are displayed by this activity.
     */

    public void setNetwork(final MediatedNetwork network)
    {
        setTitle( network.getName() );

        // Each call builds a new adapter and listener, replacing whatever list was shown before.
        final MediationDebuggerListAdapter adapter = new MediationDebuggerListAdapter( network, this );
        adapter.setSelectionListener( new MediationDebuggerListAdapter.SelectionListener()
        {
            @Override
            public void onSelect(final NetworkDetailListItemViewModel item)
            {
                final String message;
                final String title;

                // Only test-ads rows branch on the network status; every other row falls through
                // to an Instructions alert with its own detail text.
                if ( MediationDebuggerListAdapter.NetworkSection.TEST_ADS == item.getSection() )
                {
                    final SdkContext sdk = network.getSdk();
                    final MediatedNetwork.NetworkStatus status = network.getStatus();

                    if ( MediatedNetwork.NetworkStatus.READY == status )
                    {
                        // The listener outlives this call: it hands the network to the debugger
                        // screen opened below and removes itself when that screen is destroyed.
                        sdk.getActivityLifecycle().addListener( new ActivityLifecycleListener()
                        {
                            @Override
                            public void onActivityDestroyed(final Activity activity)
                            {
                                // Stays registered through other activities' destruction and is
                                // removed only when the debugger screen itself goes away.
                                if ( activity instanceof MaxDebuggerMultiAdActivity )
                                {
                                    sdk.getActivityLifecycle().removeListener( this );
                                }
                            }

                            @Override
                            public void onActivityStarted(final Activity activity)
                            {
                                // Runs on every start of the debugger screen, including restarts
                                // after it was backgrounded, so the network is set again each
                                // time.
                                if ( activity instanceof MaxDebuggerMultiAdActivity )
                                {
                                    ( (MaxDebuggerMultiAdActivity) activity ).setNetwork( network );
                                }
                            }
                        } );

                        openMaxDebugger();

                        // Skips the alert below, since the debugger screen opens instead.
                        return;
                    }
                    else if ( MediatedNetwork.NetworkStatus.DISABLED == status )
                    {
                        // Only writes the stored setting; the manager's in-memory flag is read
                        // from that setting in its constructor and is left unchanged here, hence
                        // the restart alert.
                        sdk.getTestModeManager().enableTestMode();

                        title = "Restart Required";
                        message = item.getDetailText();
                    }
                    else
                    {
                        title = "Instructions";
                        message = item.getDetailText();
                    }
                }
                else
                {
                    title = "Instructions";
                    message = item.getDetailText();
                }

                AlertUtils.showAlert( title, message, MediationDebuggerDetailActivity.this );
            }
        } );
        listView.setAdapter( adapter );
    }

    private void openMaxDebugger()
    {
        final Intent intent = new Intent( this, MaxDebuggerMultiAdActivity.class );
        startActivity( intent );
    }
}
