/*
 * Maps SQL fragment types to outline icons, and builds and positions nodes for the text outline.
 * getImageForFragment looks up a fragment type's case label in FragmentIconUtil's table and
 * returns one of three kinds of image: a plain shared image, one with the INVALID overlay, or one
 * with the ALTER overlay in its lower-left corner. Any unlisted type gets GREEN_SPOT, and all
 * images come through getCachedImage. createNodeList turns a command's fragment array into outline
 * nodes and folds runs of one DML statement type into a group node. getOffsetFromList
 * binary-searches nodes ordered by start position to find where a given start offset belongs.
 */
package com.lanronia.ui.internal.outline;

import com.lanronia.talon.ui.ETTalonUIPlugin;
import com.lanronia.talon.ui.icons.ETIconManager;
import com.lanronia.talon.ui.icons.ETSharedImageEnum;
import com.lanronia.ui.icons.FragmentIconUtil;
import com.idera.sql.model.ifaces.ISQLCommand;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

/**
 * Contains utility methods for the Text Outline component.
 */
@SuppressWarnings("unchecked")
public final class SQLOutlineUtil {

	// Lazily built table mapping EnumFragmentType ordinals to the case labels used in getImageForFragment.
	private static int[] $SWITCH_TABLE$com$idera$sql$model$infrastructure$EnumFragmentType;

	/**
	 * Fetches the table from FragmentIconUtil on every call. Entries are read by a fragment type's
	 * ordinal, and each entry is one of the case labels in getImageForFragment, so that table and
	 * those labels must stay in step.
	 */
	private static int[] $SWITCH_TABLE$com$idera$sql$model$infrastructure$EnumFragmentType() {
		return FragmentIconUtil.getFragmentTypeSwitchTable();
	}

	/**
	 * Private so the class is only used through its static methods.
	 */
	private SQLOutlineUtil() {}

	/**
	 * Utility method that retrieves a Cached image for given SQLFragment type.
	 */
	public static Image getImageForFragment(EnumFragmentType typeIN) {
		// A null typeIN fails at ordinal() with a NullPointerException. An ordinal outside the
		// table's length fails with ArrayIndexOutOfBoundsException. Any entry not matched below
		// falls to the default icon.
		switch ($SWITCH_TABLE$com$idera$sql$model$infrastructure$EnumFragmentType()[typeIN.ordinal()]) {
			case 35:
				return getCachedImage(ETSharedImageEnum.COLUMN);
			case 38:
				return getCachedImage(ETSharedImageEnum.CHECK_CONSTRAINT);
			case 69:
				return getCachedImage(ETSharedImageEnum.DML_SCRIPT);
			case 70:
				return getCachedImage(ETSharedImageEnum.DML_SCRIPT);
			case 71:
				return getCachedImage(ETSharedImageEnum.DML_SCRIPT);
			case 72:
				return getCachedImage(ETSharedImageEnum.DML_SCRIPT);
			case 154:
				return getCachedImage(ETSharedImageEnum.PROCEDURE);
			case 155:
				return getCachedImage(ETSharedImageEnum.FUNCTION);
			case 159:
				return getCachedImage(ETSharedImageEnum.COMMENT);
			case 191:
				// Labels in this run return the base object icon with the INVALID image laid over
				// it by ETIconManager.decorateImage.
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.RULE), getCachedImage(ETSharedImageEnum.INVALID));
			case 192:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.ALIAS), getCachedImage(ETSharedImageEnum.INVALID));
			case 193:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.PROCEDURE), getCachedImage(ETSharedImageEnum.INVALID));
			case 194:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.DEFAULT), getCachedImage(ETSharedImageEnum.INVALID));
			case 196:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.USER_DEFINED_DATATYPE), getCachedImage(ETSharedImageEnum.INVALID));
			case 197:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.CLUSTER), getCachedImage(ETSharedImageEnum.INVALID));
			case 199:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.DATABASE), getCachedImage(ETSharedImageEnum.INVALID));
			case 200:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.DATABASE_LINK), getCachedImage(ETSharedImageEnum.INVALID));
			case 202:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.DIRECTORY), getCachedImage(ETSharedImageEnum.INVALID));
			case 203:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.FUNCTION), getCachedImage(ETSharedImageEnum.INVALID));
			case 204:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.INDEX), getCachedImage(ETSharedImageEnum.INVALID));
			case 205:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.INDEX), getCachedImage(ETSharedImageEnum.INVALID));
			case 206:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.JAVA), getCachedImage(ETSharedImageEnum.INVALID));
			case 207:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.LIBRARY), getCachedImage(ETSharedImageEnum.INVALID));
			case 209:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.MATERIALIZED_VIEW), getCachedImage(ETSharedImageEnum.INVALID));
			case 210:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.MATERIALIZED_VIEW_LOG), getCachedImage(ETSharedImageEnum.INVALID));
			case 212:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.STORED_OUTLINE), getCachedImage(ETSharedImageEnum.INVALID));
			case 213:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.PACKAGE), getCachedImage(ETSharedImageEnum.INVALID));
			case 214:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.PROFILE), getCachedImage(ETSharedImageEnum.INVALID));
			case 215:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.ROLE), getCachedImage(ETSharedImageEnum.INVALID));
			case 216:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.ROLLBACK_SEGMENT), getCachedImage(ETSharedImageEnum.INVALID));
			case 217:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.SEQUENCE), getCachedImage(ETSharedImageEnum.INVALID));
			case 219:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.SYNONYM), getCachedImage(ETSharedImageEnum.INVALID));
			case 220:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.TABLE), getCachedImage(ETSharedImageEnum.INVALID));
			case 221:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.TABLE_SPACE), getCachedImage(ETSharedImageEnum.INVALID));
			case 223:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.TRIGGER), getCachedImage(ETSharedImageEnum.INVALID));
			case 224:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.TYPE), getCachedImage(ETSharedImageEnum.INVALID));
			case 226:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.USER), getCachedImage(ETSharedImageEnum.INVALID));
			case 227:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.VIEW), getCachedImage(ETSharedImageEnum.INVALID));
			case 246:
				// Labels in this run pair the base object icon with the ALTER image placed in the
				// lower-left corner by decorateImageLeftDownCorner.
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.CLUSTER), getCachedImage(ETSharedImageEnum.ALTER));
			case 247:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.DATABASE), getCachedImage(ETSharedImageEnum.ALTER));
			case 250:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.FUNCTION), getCachedImage(ETSharedImageEnum.ALTER));
			case 251:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.INDEX), getCachedImage(ETSharedImageEnum.ALTER));
			case 252:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.INDEX), getCachedImage(ETSharedImageEnum.ALTER));
			case 253:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.JAVA), getCachedImage(ETSharedImageEnum.ALTER));
			case 254:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.MATERIALIZED_VIEW), getCachedImage(ETSharedImageEnum.ALTER));
			case 255:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.MATERIALIZED_VIEW_LOG), getCachedImage(ETSharedImageEnum.ALTER));
			case 257:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.STORED_OUTLINE), getCachedImage(ETSharedImageEnum.ALTER));
			case 258:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.PACKAGE), getCachedImage(ETSharedImageEnum.ALTER));
			case 259:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.PROCEDURE), getCachedImage(ETSharedImageEnum.ALTER));
			case 260:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.PROFILE), getCachedImage(ETSharedImageEnum.ALTER));
			case 262:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.ROLE), getCachedImage(ETSharedImageEnum.ALTER));
			case 263:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.ROLLBACK_SEGMENT), getCachedImage(ETSharedImageEnum.ALTER));
			case 264:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.SEQUENCE), getCachedImage(ETSharedImageEnum.ALTER));
			case 269:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.TABLE), getCachedImage(ETSharedImageEnum.ALTER));
			case 270:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.TABLE_SPACE), getCachedImage(ETSharedImageEnum.ALTER));
			case 271:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.TRIGGER), getCachedImage(ETSharedImageEnum.ALTER));
			case 272:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.TYPE), getCachedImage(ETSharedImageEnum.ALTER));
			case 273:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.USER), getCachedImage(ETSharedImageEnum.ALTER));
			case 274:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.VIEW), getCachedImage(ETSharedImageEnum.ALTER));
			// From here on, labels return the undecorated shared image. Some labels fall through
			// in pairs to share one icon.
			case 286:
				return getCachedImage(ETSharedImageEnum.DEFAULT);
			case 289:
				return getCachedImage(ETSharedImageEnum.RULE);
			case 291:
				return getCachedImage(ETSharedImageEnum.PROCEDURE);
			case 293:
				return getCachedImage(ETSharedImageEnum.TABLE);
			case 294:
				return getCachedImage(ETSharedImageEnum.BUFFER_POOL);
			case 295:
				return getCachedImage(ETSharedImageEnum.EVENT_MONITOR);
			case 296:
				return getCachedImage(ETSharedImageEnum.NODE_GROUP);
			case 302:
				return getCachedImage(ETSharedImageEnum.CLUSTER);
			case 304:
				return getCachedImage(ETSharedImageEnum.CONTROL_FILE);
			case 305:
			case 617:
				return getCachedImage(ETSharedImageEnum.DATABASE);
			case 306:
				return getCachedImage(ETSharedImageEnum.DATABASE_LINK);
			case 308:
				return getCachedImage(ETSharedImageEnum.DIRECTORY);
			case 310:
				return getCachedImage(ETSharedImageEnum.FUNCTION);
			case 313:
				return getCachedImage(ETSharedImageEnum.INDEX);
			case 314:
				return getCachedImage(ETSharedImageEnum.INDEX);
			case 315:
				return getCachedImage(ETSharedImageEnum.JAVA);
			case 316:
				return getCachedImage(ETSharedImageEnum.LIBRARY);
			case 317:
				return getCachedImage(ETSharedImageEnum.MATERIALIZED_VIEW);
			case 318:
				return getCachedImage(ETSharedImageEnum.MATERIALIZED_VIEW_LOG);
			case 321:
				return getCachedImage(ETSharedImageEnum.STORED_OUTLINE);
			case 322:
				return getCachedImage(ETSharedImageEnum.PACKAGE);
			case 323:
				return getCachedImage(ETSharedImageEnum.PACKAGE_BODY);
			case 324:
			case 325:
				return getCachedImage(ETSharedImageEnum.PROFILE);
			case 326:
				return getCachedImage(ETSharedImageEnum.ROLE);
			case 327:
				return getCachedImage(ETSharedImageEnum.ROLLBACK_SEGMENT);
			case 328:
				return getCachedImage(ETSharedImageEnum.SCHEMA);
			case 329:
				return getCachedImage(ETSharedImageEnum.SEQUENCE);
			case 332:
				return getCachedImage(ETSharedImageEnum.SYNONYM);
			case 333:
				return getCachedImage(ETSharedImageEnum.ALIAS);
			case 334:
				return getCachedImage(ETSharedImageEnum.TABLE_SPACE);
			case 335:
				return getCachedImage(ETSharedImageEnum.TRIGGER);
			case 337:
				return getCachedImage(ETSharedImageEnum.TYPE);
			case 338:
				return getCachedImage(ETSharedImageEnum.TYPE_BODY);
			case 339:
				return getCachedImage(ETSharedImageEnum.USER);
			case 340:
				return getCachedImage(ETSharedImageEnum.VIEW);
			case 342:
			case 909:
				return getCachedImage(ETSharedImageEnum.USER_DEFINED_DATATYPE);
			case 350:
			case 540:
				return getCachedImage(ETSharedImageEnum.BLOCK);
			case 362:
				return getCachedImage(ETSharedImageEnum.PARAMETER);
			// These labels repeat the plain and ALTER patterns above for a further set of object
			// kinds.
			case 1013:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.ASSEMBLY), getCachedImage(ETSharedImageEnum.ALTER));
			case 1016:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.CERTIFICATE), getCachedImage(ETSharedImageEnum.ALTER));
			case 1017:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.LOGIN), getCachedImage(ETSharedImageEnum.ALTER));
			case 1018:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.SCHEMA), getCachedImage(ETSharedImageEnum.ALTER));
			case 1025:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.SYMMETRIC_KEY), getCachedImage(ETSharedImageEnum.ALTER));
			case 1026:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.ASYMMETRIC_KEY), getCachedImage(ETSharedImageEnum.ALTER));
			case 1028:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.MASTER_KEY), getCachedImage(ETSharedImageEnum.ALTER));
			case 1036:
				return getCachedImage(ETSharedImageEnum.ASSEMBLY);
			case 1040:
				return getCachedImage(ETSharedImageEnum.CERTIFICATE);
			case 1041:
				return getCachedImage(ETSharedImageEnum.LOGIN);
			case 1054:
				return getCachedImage(ETSharedImageEnum.SYMMETRIC_KEY);
			case 1055:
				return getCachedImage(ETSharedImageEnum.ASYMMETRIC_KEY);
			case 1057:
				return getCachedImage(ETSharedImageEnum.MASTER_KEY);
			case 1200:
				return getCachedImage(ETSharedImageEnum.DATABASE_EXCEPTION);
			case 1218:
				return ETIconManager.decorateImageLeftDownCorner(getCachedImage(ETSharedImageEnum.DATABASE_EXCEPTION), getCachedImage(ETSharedImageEnum.ALTER));
			case 1219:
				return ETIconManager.decorateImage(getCachedImage(ETSharedImageEnum.DATABASE_EXCEPTION), getCachedImage(ETSharedImageEnum.INVALID));
			// Any type not listed above, including one whose table entry matches no label, shows
			// the GREEN_SPOT image.
			default:
				return getCachedImage(ETSharedImageEnum.GREEN_SPOT);
		}
	}

	
	/**
	 * Utility method that retrieves the plugin image for a shared image.
	 */
	private static Image getCachedImage(ETSharedImageEnum image) {
		// Resolves the enum to its image-file entry in the plugin's shared image info, then asks
		// ETIconManager for the image of that file. Every icon and overlay in getImageForFragment
		// goes through here.
		return ETIconManager.getPluginImage(ETTalonUIPlugin.getSharedImageInfo(image).getImageFile());
	}

	/**
	 * This static method will create the Outline Tree structure given an array of SQLFragments for a specific command
	 * 
	 * @return ArrayList<ISQLOutlineNode>
	 */
	public static ArrayList<ISQLOutlineNode> createNodeList(int offset, ISQLFragment[] frags, ISQLOutlineNode parent) {
		// Builds a node list in which a run of two or more consecutive fragments of the same type
		// among INSERT, UPDATE and DELETE becomes one SQLGroupOutlineNode. For example, types
		// INSERT, INSERT, SELECT give [group(INSERT1, INSERT2), SELECT]. INSERT, INSERT, UPDATE,
		// UPDATE gives two groups, because a change of type ends the current group.
		ArrayList<ISQLOutlineNode> nodes = new ArrayList<ISQLOutlineNode>();
		// UNKNOWN as the starting type means the first fragment can never join a group.
		EnumFragmentType lastFragmentType = EnumFragmentType.UNKNOWN;
		SQLGroupOutlineNode curGroup = null;
		// Holds the most recent ungrouped node until the next fragment shows whether it starts a
		// group or is added to the list as a single node.
		ISQLOutlineNode lastNode = null;
		EnumFragmentType curFragmentType;
		// offset is added to each fragment's getSQLStart, which turns the fragment's position into
		// one offset by that amount.
		int fragmentOffset = offset;
		// The start of the previous fragment. A new group takes this position, so the group begins
		// where the first member of its run begins.
		int lastFragmentOffset = 0;
		ISQLFragment curFrag;

		for (int i = 0; i < frags.length; i++) {
			curFrag = frags[i];
			// Null entries are skipped without resetting lastFragmentType, so a run of equal DML
			// types still groups across them.
			if (curFrag != null) {
				// If curFrag have child fragments, use their starting offset instead.
				if (curFrag instanceof ISQLCommand) {
					if (((ISQLCommand) curFrag).hasChildren()) {
						// A command with children is replaced by its first owned fragment. That
						// fragment then supplies the offset, the type and the fragment stored in
						// the node.
						curFrag = ((ISQLCommand) curFrag).getOwnedFragments()[0];
					}
				}
				// Example: with offset 100 and getSQLStart 12, the node starts at 112.
				fragmentOffset = offset + curFrag.getSQLStart();
				curFragmentType = curFrag.getType();
				// Grouping needs both an unchanged type and a DML type. Two consecutive SELECT
				// fragments therefore stay separate nodes.
				if (curFragmentType == lastFragmentType
						&& (lastFragmentType == EnumFragmentType.INSERTSTATEMENT || lastFragmentType == EnumFragmentType.UPDATESTATEMENT || lastFragmentType == EnumFragmentType.DELETESTATEMENT)) {
					// Only the second fragment of a run creates the group. Later fragments of the
					// same run only add to it.
					if (curGroup == null) {
						String typeName;
						if (lastFragmentType == EnumFragmentType.INSERTSTATEMENT) {
							typeName = Messages.SQLFragmentOutlineNode_0;
						} else if (lastFragmentType == EnumFragmentType.UPDATESTATEMENT) {
							typeName = Messages.SQLFragmentOutlineNode_1;
						} else {
							typeName = Messages.SQLFragmentOutlineNode_2;
						}
						// NLS.bind inserts the insert, update or delete label into the
						// Messages.SQLFragmentOutlineNode_3 pattern to form the group's text.
						curGroup = new SQLGroupOutlineNode(lastFragmentOffset, NLS.bind(Messages.SQLFragmentOutlineNode_3, typeName), parent);
						nodes.add(curGroup);
						// The held node, which is the first member of the run, moves into the
						// group and is cleared so it is not added to the list a second time.
						curGroup.addToGroup(lastNode);
						lastNode = null;
					}
					// Members after the first are created with the group as their parent. The
					// first member keeps the parent it was given when it was created.
					curGroup.addToGroup(new SQLFragmentOutlineNode(fragmentOffset, curFrag, curGroup));
				} else {
					// A run that has just ended was already added to the list as its group, so
					// only the group reference is dropped. Otherwise the held single node is added
					// before a new one replaces it.
					if (curGroup != null) {
						curGroup = null;
					} else if (lastNode != null) {
						nodes.add(lastNode);
					}
					// Every fragment that does not join a group starts as a held node, because the
					// next fragment may turn it into the first member of a group.
					lastNode = new SQLFragmentOutlineNode(fragmentOffset, curFrag, parent);
				}
				lastFragmentType = curFragmentType;
				lastFragmentOffset = fragmentOffset;
			}

		}
		// The final held node would otherwise be lost, since nodes are only added when a later
		// fragment arrives. If the list ends inside a group, lastNode is null and nothing more is
		// added.
		if (lastNode != null) {
			nodes.add(lastNode);

		}
		return nodes;
	}

	/**
	 * Get the index position of a specific offset.
	 * 
	 * @param outlineNodes
	 * @param startOffset
	 * @return (int) offset where to place a node
	 */
	public static int getOffsetFromList(List<ISQLOutlineNode> outlineNodes, int startOffset) {
		// Assumes outlineNodes is sorted by ascending start position. The search narrows start and
		// end until they meet, and then adjusts for duplicates. Examples with starts [10, 20, 20,
		// 30]: 5 gives 0, 15 gives 1, 20 gives 1 (the first duplicate), 25 gives 3 and 35 gives 4.
		int start = 0, end = outlineNodes.size() - 1;
		// An empty list has end at -1, and the only place to insert is index 0.
		if (end < 0) {
			return 0;
		}
		int mid = 0;
		ISQLOutlineNode node = null;
		// Each pass shrinks the range without passing start beyond end. Equal keys collapse it at
		// once.
		while (start < end) {
			mid = (start + end) / 2;
			node = outlineNodes.get(mid);

			if (startOffset < node.getStartPosition()) {
				// When mid equals start, end is set to start rather than mid - 1. Going below
				// start would leave end behind start and finish the loop on an index outside the
				// range.
				if (start == mid) {
					end = start;
				} else {
					end = mid - 1;
				}
			} else if (startOffset > node.getStartPosition()) {
				// This mirrors the lower branch: start stops at end instead of going past it when
				// mid already equals end.
				if (end == mid) {
					start = end;
				} else {
					start = mid + 1;
				}
			} else {
				// On an exact match, the loop ends on that node. It may be any of several nodes
				// with the same start.
				start = mid;
				end = mid;
			}
		}

		// The loop ends with start equal to end, so pos is a valid index into the non-empty list.
		int pos = start; // start == end == pos
		node = outlineNodes.get(pos);

		// find the first occurence of the duplicate key.
		// then move down one to see if it falls below the key or not.
		if (startOffset <= node.getStartPosition()) {
			// Steps back over nodes whose start equals startOffset and stops at the first that
			// differs or at -1. The returned pos + 1 is then the first such node, or the converged
			// node when the previous start differs. For example, with starts [10, 20, 20, 30] and
			// startOffset 20, the converged pos 1 steps back to 0 (start 10), so the result is 1.
			while (--pos >= 0) {
				node = outlineNodes.get(pos);
				if (startOffset != node.getStartPosition()) {
					break;
				}
			}
			return pos + 1;
		} else {
			// The converged node starts before startOffset, so the new node goes right after it.
			// For example, with starts [10, 20, 20, 30] and startOffset 35, pos 3 gives 4, the end
			// of the list.
			return pos + 1;
		}
	}

}
