/*
 * Runs the logcat command in brief format with stderr merged into stdout, and hands each line to
 * the observer on the calling thread. It blocks until the output ends, so calling it on the main
 * thread would freeze the UI.
 */
package com.elveza.android.finance.feedback;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 逐行读取系统日志（logcat 命令的输出），交给观察者
 */
public class LogcatScanner {

	/**
	 * 阻塞到日志结束
	 */
	public static void startScanLogcatInfo(LogcatObserver observer) {
		try {
			Process process = new ProcessBuilder("logcat", "-v", "brief").redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			for (String line; (line = reader.readLine()) != null;) {
				observer.handleNewLine(line);
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
