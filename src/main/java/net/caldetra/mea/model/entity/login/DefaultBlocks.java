/*
 * Jackson fills the private fields straight from the JSON keys named in the annotations and drops
 * any other key. The class offers only getters, so a parsed instance is read-only, and a key
 * missing from the JSON leaves its field null.
 */
package net.caldetra.mea.model.entity.login;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A session block that the login profile puts into "My planner" by default. Ids come as text;
 * times are "HH:mm:ss".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultBlocks {

	@JsonProperty("block_id")
	private String blockId;

	@JsonProperty("day_id")
	private String dayId;

	@JsonProperty("event_id")
	private String eventId;

	@JsonProperty("block_start")
	private String blockStart;

	@JsonProperty("block_end")
	private String blockEnd;

	@JsonProperty("block_room")
	private String blockRoom;

	@JsonProperty("block_parent_id")
	private String blockParentId;

	/**
	 * The getter below keeps this field's underscore spelling, so callers must use
	 * getBlock_room_link.
	 */
	@JsonProperty("block_room_link")
	private String block_room_link;

	public String getBlockId() {
		return blockId;
	}

	public String getDayId() {
		return dayId;
	}

	public String getEventId() {
		return eventId;
	}

	public String getBlockStart() {
		return blockStart;
	}

	public String getBlockEnd() {
		return blockEnd;
	}

	public String getBlockRoom() {
		return blockRoom;
	}

	public String getBlockParentId() {
		return blockParentId;
	}

	public String getBlock_room_link() {
		return block_room_link;
	}
}
