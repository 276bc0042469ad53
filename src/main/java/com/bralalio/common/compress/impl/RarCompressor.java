/*
 * Extracts a .rar archive by running an external program whose path and working directory come
 * from configuration. The constructor builds one argument template, holding the executable and the
 * x command, and one Execute that logs the process output. Each extract copies the template,
 * appends the source and target paths, and runs the result on that shared Execute. A killed
 * process or a failing exit code becomes an IOException.
 */
package com.bralalio.common.compress.impl;

import com.bralalio.common.CommonConfig;
import com.bralalio.common.compress.Compressor;
import com.bralalio.common.execute.Commandline;
import com.bralalio.common.execute.Execute;
import com.bralalio.common.execute.ExecuteStreamHandler;
import com.bralalio.common.execute.ExecuteWatchdog;
import com.bralalio.common.execute.LogStreamHandler;
import com.bralalio.common.logging.Log;
import com.bralalio.common.logging.LogFactory;
import com.bralalio.common.util.Constants;

import java.io.File;
import java.io.IOException;

public class RarCompressor implements Compressor {
    public RarCompressor() {
        cmd = new Commandline();
        exe = new Execute(createHandler(), createWatchdog());
        // init runs after exe is created because it sets the working directory on it.
        init();
    }


    /**
     * 返回解压器的名称
     *
     * @return
     */
    public String getName() {
        return "Rar文件解压器";
    }

    /**
     * 返回这个解压器支持的压缩类型
     *
     * @return
     */
    public String[] getSuportedTypes() {
        return new String[]{".rar"};
    }

    /**
     * 封装相同接口的不同实现的的解压方法
     *
     * @param src
     * @param dest
     * @throws IOException
     */
    public void extract(File src, File dest) throws IOException {
        // The paths go onto a clone, so cmd keeps only the executable and x across calls; the run
        // is then "x <src> <dest>" with absolute paths.
        Commandline cmdLine = (Commandline) cmd.clone();
        cmdLine.addArguments(new String[]{
                src.getAbsolutePath(), dest.getAbsolutePath()
        });
        exe.setCommandline(cmdLine.getCommandline());
        int exitValue = exe.execute();
        // A killed or failed process is reported to the caller, who would else use partial output.
        if (exe.killedProcess()) {
            log.error("Timeout: killed the extract-process");
            throw new IOException("Timeout: killed the extract-process");
        }
        if (Execute.isFailure(exitValue))
            throw new IOException("The extract-process exited with " + exitValue);
    }

    protected ExecuteStreamHandler createHandler() {
        return new LogStreamHandler();
    }

    protected ExecuteWatchdog createWatchdog() {
        // No watchdog is given here; subclasses may override this to supply one.
        return null;
    }


    protected void init() {
        String workingDirectory = CommonConfig.getValue("executable.rar.workingDirectory");
        // Without the key the process runs in the current directory.
        if (workingDirectory != null)
            exe.setWorkingDirectory(new File(workingDirectory));
        String rarExecutable = CommonConfig.getValue("executable.rar.file");
        if (rarExecutable == null) {
            // Without this key no executable is set on cmd, and the x argument is still added.
            log.error("Rar executable not properly configured");
        } else {
            cmd.setExecutable(rarExecutable);

        }
        cmd.addArguments(new String[]{"x"});
    }

    private static final Log log = LogFactory.getLog(Constants.COMMON_CONFIGKEY, RarCompressor.class);
    protected Commandline cmd = null;
    protected Execute exe = null;
}
