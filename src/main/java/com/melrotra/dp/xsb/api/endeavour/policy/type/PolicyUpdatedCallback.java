/*
 * A single-method callback that is given an element key and an EndeavourPolicyDTO passed as
 * original.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.type;

import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;

public interface PolicyUpdatedCallback {
	public void policyUpdated(String elementKey, EndeavourPolicyDTO original);
}
