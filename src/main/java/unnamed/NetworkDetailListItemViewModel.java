package unnamed;

import android.graphics.Color;
import android.text.SpannedString;

/**
 * This class represents a {@link ListItemViewModel} with a detail string and resource ID. It defaults to have a ListItemType of {@link ListItemType#DETAIL}.
 */
public class NetworkDetailListItemViewModel
        extends ListItemViewModel
{

    /**
     * All fields are fixed at build time; the view model never changes after construction.
     */
    final MediationDebuggerListAdapter.NetworkSection section;
    final String detailText;
    final int iconResId;
    final int badgeResId;

    final boolean enabled;

    private NetworkDetailListItemViewModel(final Builder builder)
    {
        // The type defaults to DETAIL unless the builder's setType was called.
        super( builder.type );
        section = builder.section;
        // The text and color fields are assigned here but declared in ListItemViewModel.
        spannedText = builder.spannedText;
        detailSpanned = builder.detailSpanned;
        // detailText is separate from detailSpanned. The alert shown on selection uses detailText,
        // so it may be null if only setDetailSpanned was used.
        detailText = builder.detailText;
        textColor = builder.textColor;
        detailTextColor = builder.detailTextColor;
        iconResId = builder.iconResId;
        badgeResId = builder.badgeResId;
        enabled = builder.enabled;
    }

    /**
     * Returns a new {@link NetworkDetailListItemViewModel} builder. See the {@link NetworkDetailListItemViewModel.Builder} for more info.
     *
     * @param section Network section being built.
     */
    public static Builder builder(final MediationDebuggerListAdapter.NetworkSection section)
    {
        return new Builder( section );
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public int getIconResId()
    {
        return iconResId;
    }

    @Override
    public int getBadgeResId()
    {
        return badgeResId;
    }

    /**
     * Returns the {@link MediationDebuggerListAdapter.NetworkSection} this object represents in the mediation debugger.
     */
    public MediationDebuggerListAdapter.NetworkSection getSection()
    {
        return section;
    }

    /**
     * Returns the detail text of this view model.
     */
    public String getDetailText()
    {
        return detailText;
    }

    @Override
    public String toString()
    {
        return "NetworkDetailListItemViewModel{" +
                "text=" + spannedText +
                ", detailText=" + detailText +
                "}";
    }

    /**
     * Builder used to construct an instance of {@link NetworkDetailListItemViewModel}. The section is passed to the constructor.
     */
    public static class Builder
    {

        /**
         * Each item starts disabled with black text and detail text. Icon and badge IDs stay 0
         * unless set.
         */
        MediationDebuggerListAdapter.NetworkSection section;

        ListItemType type;
        SpannedString spannedText;
        SpannedString detailSpanned;
        String detailText;
        int textColor = Color.BLACK;
        int detailTextColor = Color.BLACK;
        int iconResId;
        int badgeResId;

        boolean enabled;

        public Builder(final MediationDebuggerListAdapter.NetworkSection section)
        {
            this.section = section;
            type = ListItemType.DETAIL;
            // Items start disabled, so a caller must call setEnabled(true) for the row to be
            // selectable.
            enabled = false;
        }

        /**
         * Sets the text color for the detail text of this item. This defaults to {@link Color#BLACK}.
         *
         * @param detailTextColor Color used to set text color on the detail text.
         */
        public Builder setDetailTextColor(final int detailTextColor)
        {
            this.detailTextColor = detailTextColor;
            return this;
        }

        /**
         * Sets the detail text for this item.
         */
        public Builder setDetailSpanned(final SpannedString detailSpanned)
        {
            this.detailSpanned = detailSpanned;
            return this;
        }

        /**
         * Sets the text for this item.
         */
        public Builder setText(final String text)
        {
            // A null text is passed straight to SpannedString, so a value is needed here.
            spannedText = new SpannedString( text );
            return this;
        }

        /**
         * Sets the {@link ListItemType} for this item.
         *
         * @param type the type this item represents in {@link MediationDebuggerListAdapter}.
         */
        public Builder setType(final ListItemType type)
        {
            this.type = type;
            return this;
        }

        /**
         * Specifies if this item is enabled.
         *
         * @param enabled If this item is enabled or not.
         */
        public Builder setEnabled(final boolean enabled)
        {
            this.enabled = enabled;
            return this;
        }


        public NetworkDetailListItemViewModel build()
        {
            return new NetworkDetailListItemViewModel( this );
        }

        /**
         * Sets the icon resource ID for this item. This defaults to {@code 0}.
         *
         * @param iconResId The icon drawable resource from which the image will be shown for this item.
         */
        public Builder setIconResId(final int iconResId)
        {
            this.iconResId = iconResId;
            return this;
        }

        /**
         * Sets the detail text for this item from a plain string.
         */
        public Builder setDetailSpanned(final String detailText)
        {
            // Sets only the spanned form; detailText, used for alerts, stays unchanged.
            return setDetailSpanned( new SpannedString( detailText ) );
        }

        /**
         * Sets the badge resource ID for this item. This defaults to {@code 0}.
         *
         * @param badgeResId The badge drawable resource from which the image will be shown for this item.
         */
        public Builder setBadgeResId(final int badgeResId)
        {
            this.badgeResId = badgeResId;
            return this;
        }

        /**
         * Sets the detail text for this item.
         */
        public Builder setDetailText(final String detailText)
        {
            this.detailText = detailText;
            return this;
        }
    }
}
