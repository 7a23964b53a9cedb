// Stand-in for Twitter Kit 1.x (twitter-core), obfuscated name of its model UrlEntity; used as a type argument only.
package com.twitter.sdk.android.core.a;

public class j {
}
