// Stand-in for Google Play services (com.google.android.gms.auth.api.signin): not Google's code.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The scopes a Google sign-in asks for; the stand-in shares the email only when "email" is one.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new Builder().requestScopes(new Scope("openid")).requestProfile().build();

    private final Set<String> scopeUris;

    private GoogleSignInOptions(Set<String> scopeUris) {
        this.scopeUris = scopeUris;
    }

    public Scope[] getScopeArray() {
        Scope[] scopes = new Scope[scopeUris.size()];
        int i = 0;
        for (String uri : scopeUris) {
            scopes[i++] = new Scope(uri);
        }
        return scopes;
    }

    boolean hasScope(String scopeUri) {
        return scopeUris.contains(scopeUri);
    }

    public static final class Builder {
        private final Set<String> scopeUris = new LinkedHashSet<>();

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopeUris.addAll(options.scopeUris);
        }

        public Builder requestProfile() {
            scopeUris.add(Scopes.PROFILE);
            return this;
        }

        public Builder requestEmail() {
            scopeUris.add(Scopes.EMAIL);
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            scopeUris.add(scope.getScopeUri());
            for (Scope s : scopes) {
                scopeUris.add(s.getScopeUri());
            }
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new LinkedHashSet<>(scopeUris));
        }
    }
}
