/*
 * Wraps one UserMetadata, passing it to R3.l_2.e before storing it in a final field.
 */
package app.session;

import y2.UserMetadata;

public final class UserMetadataHolder {

  private final UserMetadata userMetadata;

  public UserMetadataHolder(UserMetadata userMetadata) {

    R3.l_2.e(userMetadata, "userMetadata");
    this.userMetadata = userMetadata;
  }
}
