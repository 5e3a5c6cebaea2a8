/*
 * A multi-purpose holder whose kind field picks how its methods behave and what first and second
 * hold. As a tree visitor, kind 8 collects text into a StringBuilder with single separating
 * spaces, while other kinds write each node's head and tail to an Appendable using render
 * settings. As an insets listener, it sets the margins and padding of a view from a callback and a
 * saved padding. c() creates an instance of the Class held in first. The int constructor builds
 * either two byte lookup arrays or two Rects.
 */
package layout;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import i2.InvalidInputException;

import app.irc3.InsetsCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.internal.n_2;
import com.google.gson.internal.w_2;

import compat.InsetsImpl;
import compat.InsetsListener;
import compat.ViewInsets;

import graphics.InsetValues;

import html.HtmlElement;
import html.HtmlNode;
import html.HtmlText;
import html.RenderSettings;

import java.io.IOException;
import java.io.Serializable;

import model.Bound;

import traversal.TreeVisitor;

import widget.PaddingSnapshot;

public final class TypedHelper implements InsetsListener, n_2, TreeVisitor {

	/**
	 * Set once at construction. head and tail branch on it, while onApplyWindowInsets and c() read
	 * first and second regardless of it.
	 */
	public final int kind;

	public Object first;
	public Object second;

	public TypedHelper() {
		kind = 4;
	}

	public TypedHelper(Object first, Object second, int kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	public TypedHelper(StringBuilder accum, RenderSettings out) {
		this.kind = 9;
		this.first = accum;
		this.second = out;
		// prepare() is called on the render settings as soon as the visitor is built, before any
		// node is visited.
		out.prepare();
	}

	public TypedHelper(Object second, int kind, Serializable first) {
		this.kind = kind;
		this.second = second;
		this.first = first;
	}

	public TypedHelper(int kind) {
		this.kind = kind;
		// Kind 6 fills second as a 128-slot reverse index of first. Every slot starts at -1, each
		// byte of first maps back to its own position, and slots 65 to 70 copy the entries at 97
		// to 102. Any other kind gets two empty Rects.
		switch (this.kind) {
			case 6:
				// Hex digit table and its reverse lookup
				this.first = new byte[]{48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102};
				second = new byte[128];
				for (int i = 0; i < ((byte[]) second).length; ++i) {
					((byte[]) second)[i] = -1;
				}
				for (int i = 0; i < ((byte[]) this.first).length; ++i) {
					((byte[]) second)[((byte[]) this.first)[i]] = (byte) i;
				}
				((byte[]) second)[/*A*/ 65] = ((byte[]) second)[/*a*/ 97];
				((byte[]) second)[/*B*/ 66] = ((byte[]) second)[/*b*/ 98];
				((byte[]) second)[/*C*/ 67] = ((byte[]) second)[/*c*/ 99];
				((byte[]) second)[/*D*/ 68] = ((byte[]) second)[/*d*/ 100];
				((byte[]) second)[/*E*/ 69] = ((byte[]) second)[/*e*/ 101];
				((byte[]) second)[/*F*/ 70] = ((byte[]) second)[/*f*/ 102];
				break;
			default:
				this.first = new Rect();
				second = new Rect();
				break;
		}
	}

	public TypedHelper(Bound lower, Bound upper) {
		this.kind = 1;
		// getClass() makes a null bound fail with NullPointerException before anything is stored.
		lower.getClass();
		upper.getClass();
		if (!(0.0F <= 0.0F)) {
			throw new IllegalArgumentException();
		} else {
			this.first = lower;
			second = upper;
		}
	}

	@Override
	public void head(HtmlNode node, int depth) {
		switch (this.kind) {
			// Text is appended as it is. Before a block element or br, one space is added only
			// when text has already been collected and HtmlText.endsWithSpace is false, so "a"
			// followed by a block gives "a ".
			case 8:
				if (node instanceof HtmlText) {
					HtmlText text = (HtmlText) node;
					HtmlElement.appendText((StringBuilder) first, text);
				} else if (node instanceof HtmlElement) {
					HtmlElement element = (HtmlElement) node;
					if (((StringBuilder) first).length() > 0) {
						if ((element.tag.block || element.tag.name.equals("br")) && !HtmlText.endsWithSpace((StringBuilder) first))
							((StringBuilder) first).append(' ');
					}
				}
				break;
			default:
				// IOException is rethrown wrapped in InvalidInputException.
				try {
					// Any kind other than 8 needs first to be an Appendable and second to be
					// RenderSettings.
					node.appendHead((Appendable) first, depth, (RenderSettings) second);
				} catch (IOException ioException) {
					throw new InvalidInputException(ioException);
				}
				break;
		}
	}

	@Override
	public Object c() {
		try {
			// Creates an instance of the Class in first through w_2.a; any failure is rethrown as
			// a RuntimeException that names the class.
			return w_2.a.a((Class) first);
		} catch (Exception e) {
			throw new RuntimeException("Unable to create instance of " + (Class) first + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
		}
	}

	@Override
	public void tail(HtmlNode node, int depth) {
		switch (this.kind) {
			case 8:
				if (node instanceof HtmlElement) {
					HtmlElement element = (HtmlElement) node;
					if (element.tag.block) {
						// After a block element ends, a space is added only when the next sibling
						// is text and the buffer does not already end in a space.
						if (node.nextSibling() instanceof HtmlText && !HtmlText.endsWithSpace((StringBuilder) first))
							((StringBuilder) first).append(' ');
					}
				}
				break;
			default:
				// Text nodes have no tail.
				if (!node.nodeName().equals("#text")) {
					try {
						node.appendTail((Appendable) first, depth, (RenderSettings) second);
					} catch (IOException exception) {
						throw new InvalidInputException(exception);
					}
				}
				break;
		}
	}

	@Override
	public ViewInsets onApplyWindowInsets(View v, ViewInsets insets) {
		// first must be an InsetsCallback and second a PaddingSnapshot; getClass() makes a null
		// callback fail early.
		InsetsCallback callback = (InsetsCallback) first;
		PaddingSnapshot initialPadding = (PaddingSnapshot) second;
		int paddingLeft = initialPadding.start;
		int paddingRight = initialPadding.end;
		int paddingBottom = initialPadding.bottom;
		callback.getClass();
		InsetsImpl windowInsets = insets.impl;
		InsetValues systemBarInsets = windowInsets.getInsets(7);
		InsetValues imeInsets = windowInsets.getInsets(32);
		BottomSheetBehavior bvr = (BottomSheetBehavior) callback.behavior;
		bvr.y = systemBarInsets.top;
		boolean rtl = com.bumptech.glide.c_2.K(v);
		int collapsedShadowPaddingBottom = v.getPaddingBottom();
		int collapsedShadowPaddingLeft = v.getPaddingLeft();
		int collapsedShadowPaddingRight = v.getPaddingRight();
		// The flags q, r and s choose which padding edges take insets. For left and right, the
		// saved start and end padding swap when c_2.K(v) is true. For example, with a saved start
		// of 16, an end of 8 and a left inset of 24, the left padding is 40 when K is false and 32
		// when it is true.
		if (bvr.q) {
			bvr.x = insets.getBottom();
			collapsedShadowPaddingBottom = bvr.x + paddingBottom;
		}
		if (bvr.r) {
			collapsedShadowPaddingLeft = (rtl ? paddingRight : paddingLeft) + systemBarInsets.left;
		}
		if (bvr.s) {
			collapsedShadowPaddingRight = (rtl ? paddingLeft : paddingRight) + systemBarInsets.right;
		}
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		boolean paddingChanged = false;
		// A margin is only written when its flag is set and its value differs, and setLayoutParams
		// is called at most once.
		if (bvr.u && mlp.leftMargin != systemBarInsets.left) {
			mlp.leftMargin = systemBarInsets.left;
			paddingChanged = true;
		}
		if (bvr.v && mlp.rightMargin != systemBarInsets.right) {
			mlp.rightMargin = systemBarInsets.right;
			paddingChanged = true;
		}
		if (bvr.w && mlp.topMargin != systemBarInsets.top) {
			mlp.topMargin = systemBarInsets.top;
			v.setLayoutParams(mlp);
		} else if (paddingChanged) {
			v.setLayoutParams(mlp);
		}
		// Top padding is kept; each other edge takes the value chosen above, or its current
		// padding when its flag is off.
		v.setPadding(collapsedShadowPaddingLeft, v.getPaddingTop(), collapsedShadowPaddingRight, collapsedShadowPaddingBottom);
		if (callback.applyIme) {
			bvr.o = imeInsets.bottom;
		}
		// P() runs when q is set or when the type-32 bottom inset has been stored.
		if (bvr.q || callback.applyIme) {
			bvr.P();
		}
		// The insets are returned as received.
		return insets;
	}
}
