/*
 * Holds one order's money, ids and role, together with the InitBean it is signed with and an
 * optional pay way. toParams turns them into the form fields AbstractIPayManager posts. The
 * InitBean must be set before the order is placed.
 */
package com.android.splus.sdk.apiinterface;

import java.util.HashMap;
import java.util.Map;

/**
 * One order the game places: what it costs and whom it is for.
 */
public class RechargeBean {

	private final float money;
	private final String outOrderid;
	private final String serverId;
	private final String roleId;
	private final String roleName;
	private final String pext;
	private InitBean initBean;
	private String mPayway;

	public RechargeBean(float money, String outOrderid, String serverId, String roleId, String roleName,
			String pext) {
		this.money = money;
		this.outOrderid = outOrderid;
		this.serverId = serverId;
		this.roleId = roleId;
		this.roleName = roleName;
		this.pext = pext;
	}

	public void setInitBean(InitBean initBean) {
		this.initBean = initBean;
	}

	public InitBean getInitBean() {
		return initBean;
	}

	public void setmPayway(String payway) {
		this.mPayway = payway;
	}

	public String getOutOrderid() {
		return outOrderid;
	}

	/** The order's fields as the platform server takes them. */
	Map<String, String> toParams() {
		Map<String, String> params = new HashMap<String, String>();
		// money is a float, so String.valueOf always writes a decimal point: an order of 6 is sent
		// as 6.0.
		params.put("money", String.valueOf(money));
		params.put("outOrderid", outOrderid);
		params.put("serverId", serverId);
		params.put("roleId", roleId);
		params.put("roleName", roleName);
		params.put("pext", pext);
		// Null until setmPayway is called. SplusHttp leaves null values out of the form, so the
		// field is then not sent.
		params.put("payway", mPayway);
		return params;
	}

	@Override
	public String toString() {
		// Prints only the form fields, not the InitBean, so logging an order shows no app key.
		return "RechargeBean " + toParams();
	}
}
