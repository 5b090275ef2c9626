package com.melrotra.dp.xsb.ibmsvc2provider;

import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2Client;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2ClientParam;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2EmulatedConsistGroup;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2VolumeSnapshot;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2VolumeSnapshotListParam;

import org.springframework.stereotype.Component;

/**
 * Stands in for the second SAN Volume Controller storage provider library (its REST interface),
 * which does not ship with this back end. No such system is had here: opening a session is refused,
 * so no call ever holds a session; the calls that take one refuse the same way.
 */
@Component
public class IBMSVC2Provider {

	public IBMSVC2Client createConnection(IBMSVC2ClientParam param) {
		throw new IllegalStateException("No SAN Volume Controller system can be reached here: "
				+ param.getHostAddress());
	}

	private static IllegalStateException noSession() {
		return new IllegalStateException("No SAN Volume Controller session is open");
	}

	public void destroyConnection(IBMSVC2Client client) {
	}

	public IBMSVC2EmulatedConsistGroup[] getEmulatedConsistGroups(IBMSVC2Client client) {
		throw noSession();
	}

	public IBMSVC2VolumeSnapshot[] getVolumeSnapshots(IBMSVC2Client client, IBMSVC2VolumeSnapshotListParam param,
			String volumeId) {
		throw noSession();
	}
}
