package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import app.model.CropBounds;
import app.model.EditorOptions;
import frames.FrameInfo;
import frames.GifFileSet;
import tracking.StreamUtils;
import logging.Logger2;

/**
 * Processes Gif optimization by running the bundled libminicat.so binary and provides
 * {@link OptimizeResult} as its result.
 */
public class GifOptimizer {

  private static final String TAG = "MiniCat";

  /**
   * These defaults describe a failed run: success stays false and both outputs stay null when the
   * binary is unavailable or exec throws.
   */
  private static class ExecResult {
    boolean success = false;
    String errorOutput = null;
    String output = null;
  }

  private File binaryFile;
  private String[] environment;

  private boolean available = false;
  /**
   * With factor 0.8 the curve is t^1.6; computeLossy uses it to map quality to a lossy ceiling.
   */
  private final AccelerateInterpolator interpolator = new AccelerateInterpolator(0.8F);

  /**
   * @param context A context
   */
  public void init(Context context) {
    // Availability is decided once here. Before init, or when the library file is not executable,
    // every run returns a failed result without starting a process.
    ApplicationInfo applicationInfo = context.getApplicationInfo();
    binaryFile = new File(applicationInfo.nativeLibraryDir, "libminicat.so");
    try {
      if (binaryFile.canExecute()) {
        available = true;
      }
    } catch (SecurityException e) {
      Logger2.logException(e);
    }
    if (available) {
      // The array replaces the child's whole environment, so only LD_LIBRARY_PATH, set to the
      // native library directory, is passed. It is set only when available, and runMiniCat checks
      // availability first, so it is never null when used.
      environment = new String[]{
        "LD_LIBRARY_PATH=" + applicationInfo.nativeLibraryDir
      };
    }
  }

  public boolean isAvailable() {
    return available;
  }

  /**
   * Optimize input file with given conditions into output file.
   *
   * @param request A request
   * @return The result holding the source and output files and whether the optimization succeeded.
   */
  public OptimizeResult optimizeGif(OptimizeRequest request) {
    // The result starts as failed, and only the exit status of the final run can change it.
    final OptimizeResult result = request.createResult();
    result.succeeded = false;

    if (!isAvailable()) {
      Logger2.log(TAG, "mini-cat is not available.");
      return result;
    }

    final File sourcePath   = request.inputFile;
    final File outputPath   = request.outputFile;

    EditorOptions editOptions = request.settings;

    // This must run before getMaxColorNum below, because it may overwrite the color count with the
    // table size read from the input.
    loadColorTable(sourcePath, editOptions);

    int lossy = computeLossy(editOptions);
    int colorsNum = editOptions.getMaxColorNum();
    Logger2.log(TAG, "colorsNum: " + colorsNum);

    // Runtime.exec(String) splits the command on whitespace, so the input and output paths must
    // not contain spaces.
    StringBuilder argsBuilder = new StringBuilder("--interlace");

    // Crop is added only when the request asks for it, the options are cropped and the computed
    // bounds are valid.
    if (request.crop && editOptions.isCropped()) {
      CropBounds crop = new CropBounds();
      crop.updateFromRect(editOptions.getCropRect(), editOptions.getWidth(), editOptions.getHeight());
      if (crop.isValid()) {
        argsBuilder.append(" --crop ");
        argsBuilder.append(crop.getX()).append(",").append(crop.getY());
        argsBuilder.append("+").append(crop.getWidth()).append("x").append(crop.getHeight());
      }
    }

    if (request.resize) {
      // An explicit offset size takes precedence over scale. A scale of exactly 1 adds nothing.
      if (editOptions.isResizeEnabled()) {
        argsBuilder.append(" --resize ");
        argsBuilder.append(editOptions.getResizeWidth()).append("x").append(editOptions.getResizeHeight());
      } else if (editOptions.getScale() != 1F) {
        argsBuilder.append(" --scale ");
        argsBuilder.append(editOptions.getScale());
      }
    }

    argsBuilder.append(" ").append(sourcePath.getPath());
    argsBuilder.append(" --colors %ColorNum");
    argsBuilder.append(" --lossy=").append(lossy);
    argsBuilder.append(" -O2");
    argsBuilder.append(" -o ").append(outputPath.getPath());
    String args = argsBuilder.toString().replace("%ColorNum", String.valueOf(colorsNum));

    ExecResult execResult = runMiniCat(args);
    result.succeeded = execResult.success;
    return result;
  }

  public boolean lossyCompress(File input, File output, EditorOptions options) {
    // The ratio maps onto 2..255 colors; for example, 0.5 gives 127 and 0 gives 2.
    int colorCount = Math.min(255, Math.max(2, (int)(255 * options.getColorRatio())));
    int lossy = computeLossy(options);
    ExecResult execResult = runMiniCat(input.getPath() + " --colors=" +
      colorCount + " --lossy=" + lossy + " --output " + output.getPath());
    return execResult.success;
  }

  public boolean extractFrame(File input, File output, int position) {
    // Negative positions are clamped to frame 0.
    if (position <= 0) position = 0;
    ExecResult result = runMiniCat("--unoptimize " + input.getPath() + " #" + position + " --output " + output.getPath());
    return result.success;
  }

  /**
   * Remove frames from gif file  with given frames and set the process result to given file.
   * @param fileSet Given input/output files
   * @return true if succeeded
   */
  public boolean deleteFrames(GifFileSet fileSet, EditorOptions options) {
    final File input   = fileSet.getInputFile();
    final File output  = fileSet.getOutputFile();
    loadColorTable(input, options);
    // The frame edit runs only if this first pass on the input exits with 0; otherwise false is
    // returned.
    ExecResult colorPass = runMiniCat("-b " + input.getPath() + " --colors=" + options.getMaxColorNum());

    if (colorPass.success) {
      StringBuilder argsBuilder = new StringBuilder();
      argsBuilder.append("--unoptimize ").append(input.getPath()).append(" --delete");

      // An empty frame list still produces "--delete" with no indices after it.
      for (FrameInfo item : fileSet.getFrames()) {
        argsBuilder.append(" #").append(item.getIndex());
      }

      argsBuilder.append(" --output ").append(output.getPath());
      return runMiniCat(argsBuilder.toString()).success;
    } else {
      return false;
    }
  }

  public boolean restoreFrames(GifFileSet fileSet, EditorOptions options) {
    final File input   = fileSet.getInputFile();
    final File output  = fileSet.getOutputFile();
    loadColorTable(input, options);
    ExecResult colorPass = runMiniCat("-b " + input.getPath() + " --colors=" + options.getMaxColorNum());

    if (colorPass.success) {
      StringBuilder argsBuilder = new StringBuilder();
      argsBuilder.append("--unoptimize ").append(input.getPath());

      for (FrameInfo item : fileSet.getFrames()) {
        // Each frame index is preceded by its own delay option.
        argsBuilder.append(" -d").append(item.getDelay()).append(" #").append(item.getIndex());
      }

      argsBuilder.append(" --output ").append(output.getPath());
      ExecResult execResult = runMiniCat(argsBuilder.toString());
      return execResult.success;
    } else {
      return false;
    }
  }

  private void loadColorTable(File path, EditorOptions options) {
    // The extra process run is skipped when the options already report enough colors.
    if (!options.hasEnoughColors()) {
      ExecResult execResult = runMiniCat(path.getPath() + " --color-info");
      int colorsTable = parseColorTableSize(execResult.output);
      options.setColorCount(colorsTable);
    }
  }

  private int computeLossy(EditorOptions options) {
    // A quality of 1 or more gives the fixed minimum of 2.
    if (options.getQuality() >= 1) return 2;

    // The 0.05 floor keeps the divisor above zero. At 0 the interpolation is 0, the float division
    // gives infinity, and the int cast would give Integer.MAX_VALUE. For example, at quality 0.5:
    // 0.5^1.6 ≈ 0.33, then 0.33 / 0.05 ≈ 6.6, so maxLossy = 5000 / 6.6 ≈ 757 and lossy = 757 × 0.5
    // = 378.
    float time = Math.max(options.getQuality(), 0.05F);
    Logger2.log(TAG, "quality: " + time);

    int maxLossy = (int) (5000 / (interpolator.getInterpolation(time) / 0.05F));
    Logger2.log(TAG, "maxLossy: " + maxLossy);

    int lossy = (int) (maxLossy * (1 - time));
    // fixed lossy values for very high quality
    if (time >= 0.9609375F) {
      if (time >= 0.96) {
        lossy = 20;
      }
      if (time >= 0.98) {
        lossy = 10;
      }
    }

    Logger2.log(TAG, "lossy: " + lossy);
    return lossy;
  }

  private static int parseColorTableSize(String str) {
    // 256 is returned when the output is null or empty, has no "global color table [n]" entry, or
    // fails to parse. A leading minus sign is kept.
    int color = 256; //默认最多256色
    if (!TextUtils.isEmpty(str)) {
      try {
        final String COLOR_TABLE = "global color table \\[-?\\d+\\]";
        Matcher tableMatcher = Pattern.compile(COLOR_TABLE).matcher(str);
        if (tableMatcher.find()) {
          String tableLine = tableMatcher.group();
          Matcher numberMatcher = Pattern.compile("-?\\d+").matcher(tableLine);
          if (numberMatcher.find()) {
            color = Integer.parseInt(numberMatcher.group());
          }
        }
      } catch (NumberFormatException | PatternSyntaxException e) {
        Logger2.logException(e);
      }
    }
    return color;
  }

  private ExecResult runMiniCat(String param) {
    ExecResult execResult = new ExecResult();

    if (!isAvailable()) {
      Logger2.log(TAG, "mini-cat is not available.");
      return execResult;
    }

    // runs 'mini-cat' binary
    final File binary  = this.binaryFile;
    final String[] env = this.environment;
    final String cmd   = binary.getPath() + " " + param;

    Logger2.log(TAG, "cmd: %s", cmd);
    Process process = null;
    try {
      process = Runtime.getRuntime().exec(cmd, env);
      // Both streams are read while the process runs, the error stream on its own thread, so a
      // full pipe never blocks it. Lines are joined without separators, so multi-line output
      // becomes one string.
      final InputStream errorStream = process.getErrorStream();
      Thread errorReader = new Thread(() -> execResult.errorOutput = readStream(errorStream));
      errorReader.start();
      execResult.output = readStream(process.getInputStream());
      errorReader.join();
      // Only exit code 0 counts as success.
      if (process.waitFor() == 0) {
        execResult.success = true;
        Logger2.log(TAG, "exec success!");
      } else {
        Logger2.log(TAG, "exec error...");
      }

      StreamUtils.report(execResult.errorOutput, null);
      if (Logger2.isEnabled()) {
        Logger2.log(TAG, "getInputStream: %s", execResult.output);
        Logger2.log(TAG, "getErrorStream: %s", execResult.errorOutput);
      }
      return execResult;
    } catch (InterruptedException | IOException e) {
      Logger2.logException(e);
      StreamUtils.report(null, e);
    } finally {
      // Closes the process's streams.
      if (process != null) {
        process.destroy();
      }
    }
    return execResult;
  }

  private static String readStream(InputStream stream) {
    StringBuilder builder = new StringBuilder();

    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
    String s = null;

    while (true) {
      try {
        if ((s = bufferedReader.readLine()) == null) break;
      } catch (IOException e) {
        Logger2.logException(e);
        // A read error ends the read: after destroy() the stream stays closed, and every further
        // readLine would throw again.
        break;
      }
      builder.append(s);
    }

    return builder.toString();
  }

  // helpers

  /**
   * Contains results of GIF optimization.
   */
  public static class OptimizeResult {

    public final File sourceFile;
    public final File resultFile;

    public boolean succeeded = false;

    public OptimizeResult(File sourceFile, File resultFile) {
      this.sourceFile = sourceFile;
      this.resultFile = resultFile;
    }

    /**
     * If optimization is successful and {@link #resultFile} exists and is smaller,
     * {@link #resultFile} will be returned. Otherwise {@link #sourceFile} will be returned.
     *
     * @return 返回优化成功的文件，或者源文件本身
     */
    public File getSmallerFile() {
      // Equal size keeps the source, and a missing or larger result also falls back to the source.
      return (succeeded && resultFile.exists() && resultFile.length() < sourceFile.length()) ? resultFile : sourceFile;
    }

    public File getPreferredFile() {
      // Unlike getSmallerFile, this does not check that the result file exists.
      return succeeded ? resultFile : sourceFile;
    }

  }

  public static class OptimizeRequest {

    public final File inputFile;
    public final File outputFile;

    public EditorOptions settings;
    public boolean resize = false;
    public boolean crop = false;

    public OptimizeRequest(File inputFile, File outputFile) {
      this.inputFile = inputFile;
      this.outputFile = outputFile;
    }

    OptimizeResult createResult() {
      return new OptimizeResult(inputFile, outputFile);
    }
  }

}
