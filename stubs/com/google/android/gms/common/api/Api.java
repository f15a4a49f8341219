// Stand-in for Google Play services' Api (com.google.android.gms:play-services-base).
package com.google.android.gms.common.api;

/** Names a service a GoogleApiClient is built with, such as LocationServices.API. */
public final class Api {
}
