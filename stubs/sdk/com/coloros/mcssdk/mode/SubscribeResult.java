// Stand-in for OPPO push's SubscribeResult (not served by any registry): an alias, account or tag
// subscription, named by PushCallback's list callbacks (this stand-in never subscribes any).
package com.coloros.mcssdk.mode;

public class SubscribeResult {
}
