/*
 * Hooks user metadata into the rollouts source. registerMetadataListener wraps a non-null
 * UserMetadata in a UserMetadataHolder and passes rolloutsSource.a a lambda that calls
 * handleRolloutsUpdate with that holder. A null argument is only logged.
 */
package app.session;

import O2.a_2;
import O2.b_2;

import androidx.appcompat.app.F_2;

import y2.UserMetadata;

public class RolloutsRegistrar {

  private final a_2 rolloutsSource;

  public RolloutsRegistrar(a_2 rolloutsSource) {

    this.rolloutsSource = rolloutsSource;
  }

  private static void handleRolloutsUpdate(UserMetadataHolder userMetadata, b_2 provider) {

    F_2.a(provider.get());
    throw null;
  }

  public void registerMetadataListener(final UserMetadata userMetadata) {

    if (userMetadata == null) {
      CrashLogger.getInstance().log("Didn't successfully register with UserMetadata for rollouts listener");
    } else {
      final UserMetadataHolder userMetadataHolder = new UserMetadataHolder(userMetadata);
      rolloutsSource.a(provider -> handleRolloutsUpdate(userMetadataHolder, provider));
    }
  }
}
