package o;

import ly.secret.android.api.SecretService;

/**
 * The client experiments the older post model reads; nothing sets them in this generation.
 */
public class \u15ab {

    public static SecretService.ClientExperiments \u02cf;
}
