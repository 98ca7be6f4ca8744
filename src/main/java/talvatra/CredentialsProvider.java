/*
 * Gives callers access to the authentication store that holds the credential entries.
 */
package talvatra;

public interface CredentialsProvider {
    AuthenticationStore getCredentialsModel();
}
