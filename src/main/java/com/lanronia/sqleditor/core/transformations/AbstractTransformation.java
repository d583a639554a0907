package com.lanronia.sqleditor.core.transformations;

import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.dml.IDMLStatement;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * A transformation as text edits of the statement that encloses the problem
 * fragment: the edits are placed with the positions of the fragment tree, and
 * applied to the statement's SQL.
 */
abstract class AbstractTransformation implements ITransformation {

	private static final class Edit {
		final int offset;
		final int length;
		final String text;

		Edit(int offset, int length, String text) {
			this.offset = offset;
			this.length = length;
			this.text = text;
		}
	}

	private final EnumTransformationType type;
	private final List<Edit> edits = new ArrayList<Edit>();
	private AffectedRegion affectedRegion;
	private String transformedSQL;

	protected AbstractTransformation(EnumTransformationType type) {
		this.type = type;
	}

	public EnumTransformationType getType() {
		return type;
	}

	public final void transform(ISQLFragment fragment) throws NoTransformationPossibleException {
		edits.clear();
		affectedRegion = null;
		transformedSQL = null;
		if (fragment == null)
			throw new NoTransformationPossibleException(Messages.Transformation_NoFragment);
		ISQLFragment root = getRoot(fragment);
		rewrite(fragment);
		if (edits.isEmpty())
			throw notApplicable(fragment);
		apply(root, fragment);
	}

	public AffectedRegion getAffectedRegion() {
		return affectedRegion;
	}

	public String getTransformedSQL() {
		return transformedSQL;
	}

	/**
	 * Places the edits of the rewrite with replace and insert.
	 *
	 * @throws NoTransformationPossibleException when the fragment is not what the transformation rewrites
	 */
	protected abstract void rewrite(ISQLFragment fragment) throws NoTransformationPossibleException;

	/** @return the statement whose SQL the transformation rewrites: the nearest SELECT, INSERT, UPDATE or DELETE. */
	protected ISQLFragment getRoot(ISQLFragment fragment) {
		ISQLFragment top = fragment;
		for (ISQLFragment f = fragment; f != null; f = f.getParent()) {
			if (f instanceof IDMLStatement)
				return f;
			top = f;
		}
		return top;
	}

	/** Replaces text at stream positions of the fragment tree. */
	protected void replace(int offset, int length, String text) {
		edits.add(new Edit(offset, length, text));
	}

	/** Replaces the SQL of a fragment. */
	protected void replace(ISQLFragment fragment, String text) {
		replace(fragment.getSQLStart(), fragment.getSQLLength(), text);
	}

	protected void insert(int offset, String text) {
		replace(offset, 0, text);
	}

	protected NoTransformationPossibleException notApplicable(ISQLFragment fragment) {
		return new NoTransformationPossibleException(NLS.bind(Messages.Transformation_NotApplicable, type,
				fragment == null ? "" : fragment.getSQL())); //$NON-NLS-1$
	}

	/**
	 * @return the comparison of a condition body, or of the only comparison
	 *         of a condition
	 */
	protected IConditionBody getConditionBody(ISQLFragment fragment) throws NoTransformationPossibleException {
		if (fragment instanceof IConditionBody)
			return (IConditionBody) fragment;
		if (fragment.getType() == EnumFragmentType.CONDITION) {
			ISQLFragment body = fragment.getFragment(EnumFragmentType.CONDITIONBODY);
			if (body instanceof IConditionBody)
				return (IConditionBody) body;
		}
		throw notApplicable(fragment);
	}

	/** @return the end stream position of the fragment's SQL. */
	protected static int end(ISQLFragment fragment) {
		return fragment.getSQLStart() + fragment.getSQLLength();
	}

	private void apply(ISQLFragment root, ISQLFragment fragment) throws NoTransformationPossibleException {
		edits.sort(new Comparator<Edit>() {
			public int compare(Edit a, Edit b) {
				return a.offset != b.offset ? Integer.compare(a.offset, b.offset) : Integer.compare(a.length, b.length);
			}
		});
		String sql = root.getSQL();
		int base = root.getSQLStart();
		StringBuilder text = new StringBuilder();
		int position = 0;
		int first = -1;
		int delta = 0;
		int lastEnd = 0;
		for (Edit edit : edits) {
			int offset = edit.offset - base;
			if (offset < position || offset + edit.length > sql.length())
				throw notApplicable(fragment); // overlapping edits or outside the statement
			text.append(sql, position, offset).append(edit.text);
			position = offset + edit.length;
			if (first < 0)
				first = offset;
			delta += edit.text.length() - edit.length;
			lastEnd = position;
		}
		text.append(sql.substring(position));
		transformedSQL = text.toString();
		affectedRegion = new AffectedRegion(first, lastEnd + delta - first);
	}
}
