/*
 * Value object for link settings built on JSONObject: it holds alias, type, duration, channel,
 * feature, stage, campaign and tags, compares them field by field, and turns them into request
 * parameters. Only getters are shown, so the no-arg constructor leaves strings and tags null and
 * numbers 0. The tags in the JSON output come from the object's own JSON content, not from the
 * tags field.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

class LinkProperties extends JSONObject {

	private Collection<String> tags;
	private String alias;
	private int type;
	private int duration;
	private String channel;
	private String feature;
	private String stage;
	private String campaign;

	public LinkProperties() {
		super();
	}

	public Collection<String> getTags() {
		return tags;
	}

	public String getAlias() {
		return alias;
	}

	public int getType() {
		return type;
	}

	public int getDuration() {
		return duration;
	}

	public String getChannel() {
		return channel;
	}

	public String getFeature() {
		return feature;
	}

	public String getStage() {
		return stage;
	}

	public String getCampaign() {
		return campaign;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass is used rather than instanceof, so a subclass instance never equals a
		// LinkProperties and the relation stays symmetric.
		if (getClass() != obj.getClass())
			return false;
		LinkProperties other = (LinkProperties) obj;
		if (alias == null) {
			if (other.alias != null) {

				return false;
			}
		} else if (!alias.equals(other.alias)) {

			return false;
		}
		if (channel == null) {
			if (other.channel != null) {

				return false;
			}
		} else if (!channel.equals(other.channel)) {

			return false;
		}
		if (feature == null) {
			if (other.feature != null) {

				return false;
			}
		} else if (!feature.equals(other.feature)) {

			return false;
		}
		if (campaign == null) {
			if (other.campaign != null) {

				return false;
			}
		} else if (!campaign.equals(other.campaign)) {

			return false;
		}
		if (stage == null) {
			if (other.stage != null) {

				return false;
			}
		} else if (!stage.equals(other.stage)) {

			return false;
		}
		if (type != other.type) {

			return false;
		}
		if (duration != other.duration) {

			return false;
		}
		// Tags are compared by their toString text, so two collections that both print [a, b]
		// count as equal whatever their types; the same elements in another order do not match.
		if (tags == null) {
			if (other.tags != null) {

				return false;
			}
		} else if (!tags.toString().equals(other.tags.toString())) {

			return false;
		}

		return true;
	}

	/**
	 * The suppression covers toLowerCase without a Locale, which uses the device default.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public int hashCode() {
		// Strings are hashed in lowercase: equal objects have equal strings and so equal hashes,
		// and case variants merely share a hash. With every field null or 0, the result is 19^7 =
		// 893871739.
		final int prime = 19;
		int result = 1;
		result = prime * result + type;
		result = prime * result + ((alias == null) ? 0 : alias.toLowerCase().hashCode());
		result = prime * result + ((channel == null) ? 0 : channel.toLowerCase().hashCode());
		result = prime * result + ((feature == null) ? 0 : feature.toLowerCase().hashCode());
		result = prime * result + ((stage == null) ? 0 : stage.toLowerCase().hashCode());
		result = prime * result + ((campaign == null) ? 0 : campaign.toLowerCase().hashCode());
		result = prime * result + duration;
		// Tags are hashed in iteration order, matching the order-sensitive comparison in equals.
		if (tags != null) {
			for (String tag : tags) {
				result = prime * result + tag.toLowerCase().hashCode();
			}
		}
		return result;
	}

	/**
	 * Builds a fresh JSONObject: each non-empty string field goes under its key prefixed with "~",
	 * and type and duration are always written, 0 included. Campaign is not written.
	 */
	public JSONObject toJsonParams() {

		JSONObject json = new JSONObject();
		try {
			if (!TextUtils.isEmpty(channel)) {
				json.put("~" + LinkKeys.PropertyKey.Channel.getKey(), channel);
			}
			if (!TextUtils.isEmpty(alias)) {
				json.put("~" + LinkKeys.PropertyKey.Alias.getKey(), alias);
			}
			if (!TextUtils.isEmpty(feature)) {
				json.put("~" + LinkKeys.PropertyKey.Feature.getKey(), feature);
			}
			if (!TextUtils.isEmpty(stage)) {
				json.put("~" + LinkKeys.PropertyKey.Stage.getKey(), stage);
			}
			// Tags are copied from this object's own JSON under the unprefixed key. If that value
			// is not a JSONArray, getJSONArray throws, type and duration are skipped, and whatever
			// was added so far is returned.
			if(this.has(LinkKeys.PropertyKey.Tags.getKey()))
			{
				json.put(LinkKeys.PropertyKey.Tags.getKey(),this.getJSONArray(LinkKeys.PropertyKey.Tags.getKey()));
			}
			json.put("~" + LinkKeys.PropertyKey.Type.getKey(), type);
			json.put("~" + LinkKeys.PropertyKey.Duration.getKey(), duration);
		}
		catch (JSONException ignore) {
		}

		return json;
	}
}
