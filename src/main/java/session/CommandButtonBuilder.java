/*
 * Wraps a media3 CommandButton.Builder made from the icon. The session command goes to that
 * builder at once, while the display name and icon resource id wait in fields until build.
 */
package session;

import androidx.media3.session.CommandButton;
import androidx.media3.session.SessionCommand;

/** media3's CommandButton.Builder with the fields PlaybackService sets; build hands them on. */
public final class CommandButtonBuilder {
    public final CommandButton.Builder builder;
    public CharSequence displayName;
    public int iconResId;

    public CommandButtonBuilder(int icon) {
        this.builder = new CommandButton.Builder(icon);
    }

    public void setSessionCommand(SessionCommand command) { builder.setSessionCommand(command); }

    /**
     * The fields are applied only here, so the last values assigned before build win; iconResId is
     * 0 unless set.
     */
    public CommandButton build() { return builder.setDisplayName(displayName).setIconResId(iconResId).build(); }
}
