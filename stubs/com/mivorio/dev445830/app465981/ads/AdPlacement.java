// Stand-in: the ad slots of the ad service that can't be had here.
package com.mivorio.dev445830.app465981.ads;

public enum AdPlacement {
    CONTENT
}
