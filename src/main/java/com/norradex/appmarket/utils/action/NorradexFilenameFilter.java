/*
 * Decides which entries of a directory listing pass a search, as a java.io.FilenameFilter for
 * File.list or listFiles. accept rebuilds the File from the directory and name. It lets a
 * directory through only for the FOLDER type and rejects anything else that is not a regular file.
 * A regular file then needs a non-null search name. The substring test on that name runs before
 * the type test, so the keyword narrows every type, the size bands included. The type and name are
 * fixed at construction.
 */
package com.norradex.appmarket.utils.action;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.File;
import java.io.FilenameFilter;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class NorradexFilenameFilter implements FilenameFilter
{

  /**
   * Kinds of match accept applies: NAME needs only the keyword, the EXT_ values test file
   * suffixes, the SIZE_ values test byte length in bands, EXT_NONE wants a name with no dot, and
   * FOLDER admits directories.
   */
  public static enum TYPE
  {
    NAME,
    EXT_APK,
    EXT_IMAGE,
    EXT_AUDIO,
    EXT_VIDEO,
    EXT_DOCMENT,
    EXT_TORENT,
    EXT_NONE,
    SIZE_0_100KB,
    SIZE_100_1MB,
    SIZE_1_10MB,
    SIZE_10MB,
    FOLDER
  }

  /**
   * Substring a file name must contain; null makes accept reject every regular file, while an
   * empty string lets every name through the keyword step.
   */
  private String searchName = null;

  /**
   * Defaults to NAME so the single-argument constructor gives a plain keyword search.
   */
  private TYPE searchType   = TYPE.NAME;

  public NorradexFilenameFilter(TYPE sFtype, String sFname)
  {
    searchName = sFname;
    searchType = sFtype;
  }

  /**
   * Keyword-only filter: searchType stays NAME, so any regular file whose name contains name
   * passes.
   */
  public NorradexFilenameFilter(String name)
  {
    searchName = name;
  }

  /**
   * A directory passes only when the type is FOLDER; with a FOLDER filter a regular file reaches
   * the switch default and is rejected.
   */
  @Override
  public boolean accept(File dir, String filename)
  {

    // Rebuilding the File from dir and filename lets the filter ask the real entry for its
    // directory status and length, which the name alone cannot give.
    File file = new File(dir, filename);
    if ((file.isDirectory()) && (searchType == TYPE.FOLDER))
    {
      return true;
    }
    else if (!file.isFile())
    {
      return false;
    }
    else
    {
      if (searchName != null)
      {
        boolean keywords = true;
        // contains is case-sensitive, so a keyword of "app" does not match "App.apk".
        if ((searchName != null) && (!searchName.isEmpty()))
        {
          if (filename.contains(searchName))
          {
            keywords = true;
          }
          else
          {
            keywords = false;
          }
        }

        if (keywords)
        {

          if (searchType == TYPE.NAME)
          {
            return true;
          }
          else
          {
            // Stays false unless a suffix branch below sets it; the SIZE_ and EXT_NONE branches
            // return directly instead.
            boolean ext_bool = false;

            switch (searchType)
            {
              case EXT_APK:
                if (!ext_bool)
                {
                  // Suffixes match only in all-lowercase or all-uppercase, so "game.apk" and
                  // "GAME.APK" pass but "game.Apk" does not.
                  if (filename.endsWith(".apk") || filename.endsWith(".APK"))
                  {
                    ext_bool = true;
                  }
                }

                break;
              case EXT_IMAGE:
                // BMP,JPEG,JPG,PNG,GIF
                if (!ext_bool)
                {
                  if (filename.endsWith(".bmp") || filename.endsWith(".BMP"))
                  {
                    ext_bool = true;
                  }
                }

                // Each guard on ext_bool skips the later suffix tests once one has matched, so the
                // order of the tests does not change the result.
                if (!ext_bool)
                {
                  if (filename.endsWith(".jpeg") || filename.endsWith(".JPEG"))
                  {
                    ext_bool = true;
                  }
                }

                if (!ext_bool)
                {
                  if (filename.endsWith(".jpg") || filename.endsWith(".JPG"))
                  {
                    ext_bool = true;
                  }
                }

                if (!ext_bool)
                {
                  if (filename.endsWith(".png") || filename.endsWith(".PNG"))
                  {
                    ext_bool = true;
                  }
                }

                if (!ext_bool)
                {
                  if (filename.endsWith(".gif") || filename.endsWith(".GIF"))
                  {
                    ext_bool = true;
                  }
                }
                break;
              case EXT_AUDIO:
                // WAV,MP3,WMA,AAC,MID
                if (!ext_bool)
                {
                  if (filename.endsWith(".wav") || filename.endsWith(".WAV"))
                  {
                    ext_bool = true;
                  }
                }

                if (!ext_bool)
                {
                  if (filename.endsWith(".mp3") || filename.endsWith(".MP3"))
                  {
                    ext_bool = true;
                  }
                }

                if (!ext_bool)
                {
                  if (filename.endsWith(".wma") || filename.endsWith(".WMA"))
                  {
                    ext_bool = true;
                  }
                }
                if (!ext_bool)
                {
                  if (filename.endsWith(".aac") || filename.endsWith(".AAC"))
                  {
                    ext_bool = true;
                  }
                }

                if (!ext_bool)
                {
                  if (filename.endsWith(".mid") || filename.endsWith(".MID"))
                  {
                    ext_bool = true;
                  }
                }

                break;
              case EXT_VIDEO:
                // MPG,MP4,AVI,MKV,3GP,WMV
                if (!ext_bool)
                {
                  if (filename.endsWith(".mpg") || filename.endsWith(".MPG"))
                  {
                    ext_bool = true;
                  }
                }
                if (!ext_bool)
                {
                  if (filename.endsWith(".mp4") || filename.endsWith(".MP4"))
                  {
                    ext_bool = true;
                  }
                }

                if (!ext_bool)
                {
                  if (filename.endsWith(".avi") || filename.endsWith(".AVI"))
                  {
                    ext_bool = true;
                  }
                }

                if (!ext_bool)
                {
                  if (filename.endsWith(".mkv") || filename.endsWith(".MKV"))
                  {
                    ext_bool = true;
                  }
                }

                if (!ext_bool)
                {
                  if (filename.endsWith(".3gp") || filename.endsWith(".3GP"))
                  {
                    ext_bool = true;
                  }
                }

                if (!ext_bool)
                {
                  if (filename.endsWith(".wmv") || filename.endsWith(".WMV"))
                  {
                    ext_bool = true;
                  }
                }
                break;
              case EXT_DOCMENT:
                // DOC,DOCX,XLS,XLSX,TXT,PDF,PPT,PPTX,ZIP,RAR
                if (!ext_bool)
                {
                  if (filename.endsWith(".doc") || filename.endsWith(".DOC"))
                  {
                    ext_bool = true;
                  }
                }

                if (!ext_bool)
                {
                  // .docx needs its own test because "report.docx" does not end with ".doc".
                  if (filename.endsWith(".docx") || filename.endsWith(".DOCX"))
                  {
                    ext_bool = true;
                  }
                }

                if (!ext_bool)
                {
                  if (filename.endsWith(".xls") || filename.endsWith(".XLS"))
                  {
                    ext_bool = true;
                  }
                }

                if (!ext_bool)
                {
                  if (filename.endsWith(".xlsx") || filename.endsWith(".XLSX"))
                  {
                    ext_bool = true;
                  }
                }

                if (!ext_bool)
                {
                  if (filename.endsWith(".txt") || filename.endsWith(".TXT"))
                  {
                    ext_bool = true;
                  }
                }

                if (!ext_bool)
                {
                  if (filename.endsWith(".pdf") || filename.endsWith(".PDF"))
                  {
                    ext_bool = true;
                  }
                }

                if (!ext_bool)
                {
                  if (filename.endsWith(".ppt") || filename.endsWith(".PPT"))
                  {
                    ext_bool = true;
                  }
                }

                if (!ext_bool)
                {
                  if (filename.endsWith(".pptx") || filename.endsWith(".PPTX"))
                  {
                    ext_bool = true;
                  }
                }

                if (!ext_bool)
                {
                  if (filename.endsWith(".zip") || filename.endsWith(".ZIP"))
                  {
                    ext_bool = true;
                  }
                }

                if (!ext_bool)
                {
                  if (filename.endsWith(".rar") || filename.endsWith(".RAR"))
                  {
                    ext_bool = true;
                  }
                }
                break;

              case EXT_TORENT:
                if (!ext_bool)
                {
                  if (filename.endsWith(".torrent") || filename.endsWith(".TORRENT"))
                  {
                    ext_bool = true;
                  }
                }
                break;
              case SIZE_0_100KB:
                // Sizes are bytes in 1024-based units: 100 * 1024 = 102400, so a 102400-byte file
                // falls in this band and a 102401-byte file in SIZE_100_1MB; an empty file also
                // lands here.
                if (file.length() <= 100 * 1024)// 100kb
                {
                  return true;
                }
                else
                {
                  return false;
                }
              case SIZE_100_1MB:
                // Lower bound exclusive, upper inclusive, so the bands do not overlap: 1048576
                // bytes (1024 * 1024) belongs here and 1048577 to SIZE_1_10MB.
                if (file.length() > 100 * 1024 && file.length() <= 1024 * 1024)// (100kb-1MB]
                {
                  return true;
                }
                else
                {
                  return false;
                }
              case SIZE_1_10MB:
                if (file.length() > 1024 * 1024 && file.length() <= 10 * 1024 * 1024)// (1mb,10mb]
                {
                  return true;
                }
                else
                {
                  return false;
                }
              case SIZE_10MB:
                // Everything above 10485760 bytes (10 * 1024 * 1024).
                if (file.length() > 10 * 1024 * 1024)// 10mb
                {
                  return true;
                }
                else
                {
                  return false;
                }
              case EXT_NONE:
                // Any dot anywhere counts as an extension, so ".nomedia" or "v1.2" is rejected; a
                // name with a dot breaks out and returns false below.
                if (!filename.contains("."))// 无扩展名
                {
                  return true;
                }
                break;
              default:
                break;
            }
            // Result for the extension types; FOLDER reaches the default branch and returns false
            // here.
            return ext_bool;
          }

        }
        else
        {
          return false;
        }
      }
      // Reached only when searchName is null, so a filter built with a null name rejects every
      // regular file whatever its type.
      return false;
    }
  }
}
