package appmain;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Properties;

/**
 * The partner licence the launcher runs under: its id, site, key and expiry date (yyyy-MM-dd),
 * from the app properties under the PartnerParam names or from the launch params.
 */
class PartnerInfo {
	private final String id;
	private final String site;
	private final String key;
	private final String expires;

	PartnerInfo(Properties props) {
		id = props.getProperty(PartnerParam.partnerId.name());
		site = props.getProperty(PartnerParam.partnerSite.name());
		key = props.getProperty(PartnerParam.partnerKey.name());
		expires = props.getProperty(PartnerParam.partnerExpires.name());
	}

	/**
	 * From the launch params: "p" names the partner, "jh" is the site its jars come from.
	 */
	PartnerInfo(String jh, String p) {
		id = p;
		site = jh;
		key = null;
		expires = null;
	}

	String getId() {
		return id;
	}

	void apply(Properties props) {
		// The array order must follow the PartnerParam declaration order, since each value is
		// picked by the param's ordinal. Null values are skipped, so the props keep any value they
		// already had.
		String[] values = {id, site, key, expires};
		for (PartnerParam param : PartnerParam.values()) {
			if (values[param.ordinal()] != null) {
				props.setProperty(param.name(), values[param.ordinal()]);
			}
		}
	}

	/**
	 * A partner is verified only with an expiry date still ahead and a key that checks out against
	 * the maker's. Checking the key needs the maker's own verification, which this build doesn't
	 * hold, so no key checks out here.
	 */
	boolean isVerified() {
		if (key == null || expires == null) {
			Log.warn("Partner " + id + " has no licence key or expiry.");
			return false;
		}
		try {
			// An expiry of today already fails, because the date must be strictly after today.
			if (!LocalDate.parse(expires).isAfter(LocalDate.now())) {
				Log.warn("Partner licence expired: " + expires);
				return false;
			}
		} catch (DateTimeParseException e) {
			Log.warn("Partner licence expiry can't be read: " + expires);
			return false;
		}
		Log.warn("Partner licence key can't be checked against the maker's.");
		return false;
	}
}
