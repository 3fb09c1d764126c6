# Stand-in for the training script of the cloud's notebook images (not available here): written to
# /home/ma-user/work of each stand-in notebook. Runs the boot file of the code folder on this
# notebook with the input folders as --<name>=<folder> arguments, and prints its output.
import argparse
import os
import subprocess
import sys

parser = argparse.ArgumentParser(description="Runs a training job's boot file on this notebook.")
for name in ("region_name", "is_roma", "w3_account", "app_id", "app_token", "job_name", "code_dir",
             "boot_file", "code_obs_path", "framework_type", "train_instance_type", "save_image"):
    parser.add_argument("--" + name, default="")
parser.add_argument("--input_num", type=int, default=0)
parser.add_argument("--input_data", nargs="*", default=[], help="per input: OBS path, folder, argument name")
parser.add_argument("--train_instance_count", type=int, default=1)
args = parser.parse_args()

code_dir = os.path.abspath(args.code_dir or ".")
boot_file = os.path.join(code_dir, args.boot_file)
print("[distributed_train] job %s: %s, %d x %s instance(s)" % (args.job_name, args.framework_type,
                                                              args.train_instance_count, args.train_instance_type))
if not args.boot_file or not os.path.isfile(boot_file):
    print("[distributed_train] no boot file %s in %s" % (args.boot_file, code_dir))
    sys.exit(2)

command = [sys.executable, "-u", boot_file]
inputs = args.input_data[:3 * args.input_num]
for i in range(0, len(inputs) - 2, 3):
    if inputs[i + 1]:
        command.append("--%s=%s" % (inputs[i + 2], inputs[i + 1]))
print("[distributed_train] running " + " ".join(command[2:]) + " in " + code_dir, flush=True)
code = subprocess.call(command, cwd=code_dir, stderr=subprocess.STDOUT)
print("[distributed_train] the boot file exited with code %d" % code)
sys.exit(code)
