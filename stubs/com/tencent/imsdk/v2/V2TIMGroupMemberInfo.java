// Stand-in for the IM SDK, whose cloud cannot be had here (see StandInCloud).
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo {
}
