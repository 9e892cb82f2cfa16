/*
 * Starts the program by creating the context and showing the main window on the Swing event
 * thread, where Swing components must be built.
 */
package com.mirelio;

import com.mirelio.ui.MainFrame;

import javax.swing.SwingUtilities;

/**
 * 程序入口：在 Swing 事件线程中创建主窗口，显示登录界面
 */
public class Main {
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new MainFrame(new ApplicationContext()).setVisible(true);
            }
        });
    }
}
