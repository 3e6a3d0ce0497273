/*
 * Smoke test of the home screen. It waits until the product list has rows beyond its header and
 * footer, then lays the window out at a fixed 480 by 800. It prints the visible text, renders the
 * screen into a PNG and checks that the expected section labels appear. NATIVE graphics mode is
 * what lets draw produce real pixels.
 */
package com.elveza.android.finance;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.elveza.android.finance.activity.ProductMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 启动：替身服务器、MyApp 与首页；等第一页加载后打印屏幕上的文字并画成 target/start.png
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Test
	public void startsOnTheProductList() throws Exception {
		ProductMainActivity home = Robolectric.buildActivity(ProductMainActivity.class).setup().get();
		final ListView list = (ListView) home.findViewById(R.id.listview);
		// Header and footer views count as list items, so only a count above them shows that the
		// first page arrived.
		waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

		View screen = home.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		String texts = texts(screen);
		System.out.println(texts);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The file is written to target relative to the working directory and closed after
		// compressing at quality 100.
		FileOutputStream png = new FileOutputStream(new File("target", "start.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();

		assertTrue(texts, texts.contains("产品大全") && texts.contains("在售产品") && texts.contains("发行银行")
				&& texts.contains("理财产品") && texts.contains("起售:"));
	}
}
