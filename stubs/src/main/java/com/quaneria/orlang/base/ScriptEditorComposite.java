/* Stand-in for the Orlang script editor: a Composite around a StyledText, compiling its text against a scope and showing the problems as markers. */
package com.quaneria.orlang.base;

import com.quaneria.orlang.b.e;
import com.quaneria.orlang.b.p;
import com.quaneria.orlang.scope.l;
import com.quaneria.orlang.scope.v;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class ScriptEditorComposite extends Composite
{
	private final StyledText text;
	private final l          scope;
	private final boolean    expression;

	public ScriptEditorComposite(Composite parent, int style, l scope)
	{
		this(parent, style, scope, false);
	}

	/** An editor of an expression (expression set) or of a script body. */
	public ScriptEditorComposite(Composite parent, int style, l scope, boolean expression)
	{
		super(parent, style);
		this.scope = scope;
		this.expression = expression;
		setLayout(new FillLayout());
		text = new StyledText(this, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
	}

	/** The scope the editor compiles against. */
	public l k()
	{
		return scope;
	}

	/** True when the editor holds an expression, not a script body. */
	public boolean l()
	{
		return expression;
	}

	public StyledText f()
	{
		return text;
	}

	/** The current text, including unsaved edits. */
	public String c()
	{
		return text.getText();
	}

	public String getScript()
	{
		return c();
	}

	/** Replaces the text. */
	public void a(String script)
	{
		text.setText(script != null ? script : "");
	}

	/** Compiles the editor's expression; markProblems shows the problems as markers. */
	public y b(boolean markProblems)
	{
		return build(null, null, markProblems, false);
	}

	/** Compiles the editor text alone. */
	public y b(String scriptletName, boolean markProblems)
	{
		return build(null, scriptletName, markProblems, true);
	}

	/** Compiles the editor text on top of the previous phase's scriptlet; an empty text hands the previous one back. */
	public y a(y previous, String scriptletName, boolean markProblems)
	{
		if (previous != null && c().trim().isEmpty())
			return previous;
		return build(previous != null ? previous.b() : null, scriptletName, markProblems, true);
	}

	/** Shows the problems as markers: their places are underlined in the text, one marker per place, in text order. */
	public void markProblems(v[] problems)
	{
		Map<Integer, StyleRange> ranges = new TreeMap<>();
		for (v problem : problems)
		{
			if (problem.e() == null)
				continue;
			String[] place = problem.e().split(":");
			int line = Integer.parseInt(place[0]) - 1;
			if (line < 0 || line >= text.getLineCount())
				continue;
			int start = Math.min(text.getOffsetAtLine(line) + Integer.parseInt(place[1]), text.getCharCount());
			StyleRange range = new StyleRange();
			range.start = start;
			range.length = Math.min(1, text.getCharCount() - start);
			range.underline = true;
			range.underlineStyle = SWT.UNDERLINE_SQUIGGLE;
			range.underlineColor = getDisplay().getSystemColor(SWT.COLOR_RED);
			ranges.put(start, range);
		}
		text.setStyleRanges(ranges.values().toArray(new StyleRange[0]));
	}

	private y build(e previous, String scriptletName, boolean markProblems, boolean statements)
	{
		String script = c();
		if (script.trim().isEmpty())
		{
			if (markProblems)
				markProblems(new v[0]);
			return new y(script, null);
		}
		e unit = p.compile(scope, previous, scriptletName, script, statements);
		if (markProblems)
			markProblems(unit.b());
		return new y(script, unit);
	}
}
