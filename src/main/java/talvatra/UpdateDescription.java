/*
 * Holds an optional revision group to show as an update, plus a default and a custom message.
 * getMessage prefers the custom message, then the default, then TextMessage.EMPTY. Both message
 * setters return whether the stored message changed.
 */
package talvatra;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class UpdateDescription {
  @Nullable
  private RevisionGroup update;
  @Nullable
  private Message defaultMessage;
  @Nullable
  private TextMessage customMessage;

  public UpdateDescription() {
  }

  @Nullable
  public RevisionGroup getUpdate() {
    return update;
  }

  public void setUpdate(@Nullable RevisionGroup update) {
    this.update = update;
  }

  public Message getMessage() {
    if (customMessage != null) {
      return customMessage;
    }
    if (defaultMessage != null) {
      return defaultMessage;
    }
    return TextMessage.EMPTY;
  }

  public boolean hasCustomMessage() {
    return customMessage != null;
  }

  @Nullable
  public Message getCustomMessage() {
    return customMessage;
  }

  public boolean setCustomMessage(@Nullable String newMessage) {
    if (newMessage != null) {
      // Line breaks are flattened to spaces. Example: "a\r\nb" becomes "a\n\nb", then "a\nb", then
      // "a b".
      newMessage = Strings.replace(newMessage.replace('\r', '\n'), "\n\n", "\n").replace('\n', ' ');
    }
    if (customMessage == null) {
      if (newMessage != null) {
        customMessage = new TextMessage(newMessage);
        return true;
      }
    } else {
      if (newMessage == null) {
        customMessage = null;
        return true;
      }

      // The comparison uses the normalized text, so input that differs only in its line breaks
      // counts as unchanged.
      if (!customMessage.getText().equals(newMessage)) {
        customMessage = new TextMessage(newMessage);
        return true;
      }
    }
    return false;
  }

  @SuppressWarnings({ "ObjectEquality" })
  public boolean setDefaultMessage(@Nullable Message newMessage) {
    final Message old = defaultMessage;
    defaultMessage = newMessage;
    // The new message is stored either way; the result uses equals, not identity.
    return !Objects.equals(old, newMessage);
  }
}
