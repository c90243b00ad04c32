/*
 * Lists a broadcast's flag codes: 1 always, 2 when read confirmation is requested, then 4 or 3 by
 * the first post's sharable flag. For example, confirmation plus a non-sharable post gives [1, 2,
 * 3].
 */
package com.garlevio.android.voicestorm.broadcast;

import com.garlevio.dsapi.v1.type.DsApiBroadcastDetails;

import java.util.Arrays;

public class BroadcastFlags
{
	public static int[] getFlags(DsApiBroadcastDetails broadcastDetails)
	{
		int[] flags = new int[3];
		int ix = 0;
		flags[ix++] = 1;
		if (broadcastDetails.readConfirmationRequested)
		{
			flags[ix++] = 2;
		}
		// only the first attached post decides between the shareable and non-shareable flag
		if ((broadcastDetails.posts != null) && !broadcastDetails.posts.isEmpty())
		{
			if (broadcastDetails.posts.get(0).sharable)
			{
				flags[ix++] = 4;
			}
			else
			{
				flags[ix++] = 3;
			}
		}
		return Arrays.copyOf(flags, ix);
	}

}
