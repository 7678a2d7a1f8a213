/* Stand-in for the Centrixlink SDK (not the real library): only the members this project calls. */
package com.centrixlink.SDK;

import java.util.Map;

/** Video ad events, delivered to every listener added with Centrixlink.addEventListeners. */
public interface CentrixlinkVideoADListener {

    void centrixLinkAdPlayability(boolean centrixLinkHasPreloadAD);

    void centrixLinkVideoADWillShow(Map map);

    void centrixLinkVideoADDidShow(Map map);

    void centrixLinkVideoADClose(Map map);

    void centrixLinkVideoADShowFail(Map map);

    void centrixLinkVideoADAction(Map map);
}
