package com.selrono.platform.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;

/**
 * Runs external commands with ProcessBuilder and reports exit codes; it never throws for I/O
 * errors or interruption.
 */
public class ShellProxy {

    private static final String TAG = ShellProxy.class.getSimpleName();

    /**
     * This function create a command builder that will be used to execute commands.
     * @param commands the command to be executed
     * @return a builder that can then be executed.
     */
    public static Builder buildCommands(String ... commands) {
        return new Builder(commands);
    }


    /**
     * This function read all the data from the input stream and log it in the same way that log cat does.
     * @param inputStream the stream that will read.
     * @param name the name of the stream.
     * @param level the log level
     * @param shouldLog show whether it should log out the message or not.
     */
    private static void consumeStream(InputStream inputStream,String name,int level,boolean shouldLog) {
        // Blocks until the process closes this stream. Lines are read and dropped when shouldLog
        // is false.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

        try {
            String line;

            while ((line = bufferedReader.readLine()) != null) {
               if (shouldLog) {
                   Log.println(level,TAG,name+" : "+line);
               }
            }

            // Skipped after a read error; execute() closes the stream again quietly either way.
            bufferedReader.close();
        }catch (IOException e) {
            // read errors are ignored
        }

    }


    /**
     * This is the builder that performs error checking and executes it.
     */
    public static class Builder {

        private String[] mCommands;
        private File mWorkingDirectory;
        private boolean mLogStreams;
        private boolean mLogExecutionStage;
        private int mLogLevel = Log.WARN;

        /**
         * Keeps the caller's array rather than a copy, so later changes to it affect execute().
         */
        public Builder(String[] commands) {
            mCommands = commands;
        }

        /**
         * This function enables and disables different logs.
         * @param logStream tells the function whether it should output stream messages or not.
         * @param all tells the function whether it should output all of it's states or not.
         * @param logLevel sets the logging level.
         * @return a builder that allows for chaining.
         */
        public Builder logs(boolean logStream, boolean all, int logLevel) {
            // "all" switches the command, directory and result logs. logLevel applies to those and
            // to stream lines; the default is WARN.
            mLogStreams = logStream;
            mLogExecutionStage = all;
            mLogLevel = logLevel;

            return this;
        }

        /**
         * This function sets the working directory so that it can be executed properly.
         * @param workingDirectory the working directory that the folder should be under
         * @return a builder that allows for chaining.
         */
        public Builder workingDirectory(File workingDirectory) {
            this.mWorkingDirectory = workingDirectory;

            return this;
        }

        /**
         * This function will execute the command and return the exit value or a generic failure exit value.
         * @return the exit value of the function or a generic failure
         */
        public int execute() {
            // Stays -1 when starting or waiting for the process fails.
            int error = -1;

            Process process = null;
            InputStream outputStream = null;
            InputStream errorStream = null;

            // we will get this value in the case that the command is null.
            if (mCommands == null || mCommands.length == 0) {
                Log.w(TAG,"Command is null");
                // -2 covers both a null and an empty command, returned before any process starts
                // and kept apart from -1.
                return -2;
            }

            String commandString = "";


            try {
                // put all the commands in so that it can be printed reliably.
                commandString = "";
                commandString += "[";
                // Joins with spaces, e.g. {"ls", "-l"} becomes "[ls -l]".
                for (int i = 0; i < mCommands.length - 1; i++) {
                    commandString += mCommands[i] + " ";
                }
                commandString += mCommands[mCommands.length - 1] + "]";

                //log it or not?
                if (mLogExecutionStage) {
                    Log.println(mLogLevel,TAG,"Executing Commands : "+ commandString);
                    if (mWorkingDirectory != null)
                        Log.println(mLogLevel,TAG,"Working Directory : "+mWorkingDirectory.toString());
                }

                //create a process and execute it.
                ProcessBuilder processBuilder = new ProcessBuilder();
                // A null working directory makes the child use the current process's directory.
                // Standard error joins the output stream, so a command that writes much to it
                // cannot block on a full pipe while the output is still being read.
                process = processBuilder.command(mCommands).directory(mWorkingDirectory).redirectErrorStream(true).start();

                outputStream = process.getInputStream();
                errorStream = process.getErrorStream();

                // The joined output is drained before waitFor, so the exit code is read only after
                // the output has ended; the error stream is then already empty.
                consumeStream(outputStream,commandString+ "-OUTPUT",mLogLevel,mLogStreams);
                consumeStream(errorStream,commandString+ "-ERROR",mLogLevel,mLogStreams);

                // get the exit value.
                error = process.waitFor();
            }catch (IOException e) {
                Log.e(TAG,"There's an error when executing : "+commandString+". Reason : "+e.toString());
            } catch (InterruptedException e) {
                // The interrupt is logged and the result stays -1.
                Log.e(TAG,"There's an error when executing : "+commandString+". Reason : "+e.toString());
            } finally {

                // Runs on every path, so it logs either the exit code or -1.
                if (mLogExecutionStage) {
                    Log.println(mLogLevel, TAG, "Result : " + error);
                }

                IOUtils.closeQuietly(outputStream);
                IOUtils.closeQuietly(errorStream);
                // Also ends the child if waiting was interrupted; an exited process is unaffected.
                if (process != null)
                    process.destroy();
            }

            return error;
        }

    }
}
